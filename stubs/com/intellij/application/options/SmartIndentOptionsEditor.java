// Stand-in for the host platform's com.intellij.application.options.SmartIndentOptionsEditor.
package com.intellij.application.options;

public class SmartIndentOptionsEditor {
}
