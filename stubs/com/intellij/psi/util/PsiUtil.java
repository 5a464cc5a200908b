// Stand-in for the host platform's com.intellij.psi.util.PsiUtil.
package com.intellij.psi.util;

public class PsiUtil {
}
