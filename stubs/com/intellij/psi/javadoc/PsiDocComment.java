// Stand-in for the host platform's com.intellij.psi.javadoc.PsiDocComment.
package com.intellij.psi.javadoc;

public class PsiDocComment {
}
