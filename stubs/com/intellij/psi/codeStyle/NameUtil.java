// Stand-in for the host platform's com.intellij.psi.codeStyle.NameUtil.
package com.intellij.psi.codeStyle;

public class NameUtil {
}
