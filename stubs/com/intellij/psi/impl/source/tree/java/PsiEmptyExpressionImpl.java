// Stand-in for the host platform's com.intellij.psi.impl.source.tree.java.PsiEmptyExpressionImpl.
package com.intellij.psi.impl.source.tree.java;

public class PsiEmptyExpressionImpl {
}
