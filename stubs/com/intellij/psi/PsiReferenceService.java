// Stand-in for the host platform's com.intellij.psi.PsiReferenceService.
package com.intellij.psi;

public class PsiReferenceService {
}
