// Stand-in for the host platform's com.intellij.psi.util.PsiUtilBase.
package com.intellij.psi.util;

public class PsiUtilBase {
}
