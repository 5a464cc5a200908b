// Stand-in for the host platform's com.intellij.psi.PsiDocumentManager.
package com.intellij.psi;

public class PsiDocumentManager {
}
