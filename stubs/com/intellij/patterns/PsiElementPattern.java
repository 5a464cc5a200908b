// Stand-in for the host platform's com.intellij.patterns.PsiElementPattern.
package com.intellij.patterns;

public class PsiElementPattern {
}
