// Stand-in for the host platform's com.intellij.find.findUsages.PsiElement2UsageTargetAdapter.
package com.intellij.find.findUsages;

public class PsiElement2UsageTargetAdapter {
}
