// Stand-in for the host platform's com.intellij.psi.codeStyle.CodeStyleSettings.
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {
}
