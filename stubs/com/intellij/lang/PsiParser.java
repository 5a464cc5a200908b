// Stand-in for the host platform's com.intellij.lang.PsiParser.
package com.intellij.lang;

public interface PsiParser {
}
