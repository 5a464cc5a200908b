// Stand-in for the host platform's com.intellij.extapi.psi.PsiFileBase.
package com.intellij.extapi.psi;

public class PsiFileBase {
}
