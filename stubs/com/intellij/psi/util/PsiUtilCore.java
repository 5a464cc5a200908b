// Stand-in for the host platform's com.intellij.psi.util.PsiUtilCore.
package com.intellij.psi.util;

public class PsiUtilCore {
}
