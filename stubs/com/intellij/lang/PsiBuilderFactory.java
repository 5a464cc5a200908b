// Stand-in for the host platform's com.intellij.lang.PsiBuilderFactory.
package com.intellij.lang;

public class PsiBuilderFactory {
}
