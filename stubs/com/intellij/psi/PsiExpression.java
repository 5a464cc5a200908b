// Stand-in for the host platform's com.intellij.psi.PsiExpression.
package com.intellij.psi;

public class PsiExpression {
}
