// Stand-in for the host platform's com.intellij.psi.search.PsiShortNamesCache.
package com.intellij.psi.search;

public class PsiShortNamesCache {
}
