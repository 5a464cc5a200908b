// Stand-in for the host platform's com.intellij.codeInsight.PsiEquivalenceUtil.
package com.intellij.codeInsight;

public class PsiEquivalenceUtil {
}
