// Stand-in for the host platform's com.intellij.psi.codeStyle.CustomCodeStyleSettings.
package com.intellij.psi.codeStyle;

public class CustomCodeStyleSettings {
}
