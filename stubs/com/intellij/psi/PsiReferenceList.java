// Stand-in for the host platform's com.intellij.psi.PsiReferenceList.
package com.intellij.psi;

public class PsiReferenceList {
}
