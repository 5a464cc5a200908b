// Stand-in for the host platform's com.intellij.psi.PsiParserFacade.
package com.intellij.psi;

public class PsiParserFacade {
}
