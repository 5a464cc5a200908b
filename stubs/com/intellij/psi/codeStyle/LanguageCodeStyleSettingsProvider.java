// Stand-in for the host platform's com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.
package com.intellij.psi.codeStyle;

public class LanguageCodeStyleSettingsProvider {
}
