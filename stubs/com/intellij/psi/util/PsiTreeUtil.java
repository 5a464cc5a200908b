// Stand-in for the host platform's com.intellij.psi.util.PsiTreeUtil.
package com.intellij.psi.util;

public class PsiTreeUtil {
}
