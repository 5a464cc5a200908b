// Stand-in for the host platform's com.intellij.psi.PsiCodeBlock.
package com.intellij.psi;

public class PsiCodeBlock {
}
