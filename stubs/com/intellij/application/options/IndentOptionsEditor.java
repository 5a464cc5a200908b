// Stand-in for the host platform's com.intellij.application.options.IndentOptionsEditor.
package com.intellij.application.options;

public class IndentOptionsEditor {
}
