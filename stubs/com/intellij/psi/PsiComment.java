// Stand-in for the host platform's com.intellij.psi.PsiComment.
package com.intellij.psi;

public class PsiComment {
}
