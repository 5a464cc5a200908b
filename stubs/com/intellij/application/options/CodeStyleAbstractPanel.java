// Stand-in for the host platform's com.intellij.application.options.CodeStyleAbstractPanel.
package com.intellij.application.options;

public class CodeStyleAbstractPanel {
}
