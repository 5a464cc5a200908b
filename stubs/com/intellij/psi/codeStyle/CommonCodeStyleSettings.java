// Stand-in for the host platform's com.intellij.psi.codeStyle.CommonCodeStyleSettings.
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings {
}
