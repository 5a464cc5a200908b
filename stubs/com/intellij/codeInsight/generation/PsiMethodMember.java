// Stand-in for the host platform's com.intellij.codeInsight.generation.PsiMethodMember.
package com.intellij.codeInsight.generation;

public class PsiMethodMember {
}
