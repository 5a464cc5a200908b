// Stand-in for the host platform's com.intellij.patterns.PsiFilePattern.
package com.intellij.patterns;

public class PsiFilePattern {
}
