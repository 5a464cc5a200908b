// Stand-in for the host platform's com.intellij.psi.util.PsiTypesUtil.
package com.intellij.psi.util;

public class PsiTypesUtil {
}
