// Stand-in for the host platform's com.intellij.psi.codeStyle.CodeStyleManager.
package com.intellij.psi.codeStyle;

public class CodeStyleManager {
}
