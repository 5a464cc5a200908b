// Stand-in for the host platform's com.intellij.lang.PsiBuilder.
package com.intellij.lang;

public class PsiBuilder {
}
