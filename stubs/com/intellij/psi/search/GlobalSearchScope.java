// Stand-in for the host platform's com.intellij.psi.search.GlobalSearchScope.
package com.intellij.psi.search;

public class GlobalSearchScope {
}
