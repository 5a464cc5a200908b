// Stand-in for the host platform's com.intellij.psi.PsiDocCommentOwner.
package com.intellij.psi;

public class PsiDocCommentOwner {
}
