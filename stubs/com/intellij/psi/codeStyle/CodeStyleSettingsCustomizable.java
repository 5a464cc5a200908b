// Stand-in for the host platform's com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable.
package com.intellij.psi.codeStyle;

public class CodeStyleSettingsCustomizable {
}
