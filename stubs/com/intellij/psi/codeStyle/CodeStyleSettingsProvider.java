// Stand-in for the host platform's com.intellij.psi.codeStyle.CodeStyleSettingsProvider.
package com.intellij.psi.codeStyle;

public class CodeStyleSettingsProvider {
}
