// Stand-in for the host platform's com.intellij.psi.search.DelegatingGlobalSearchScope.
package com.intellij.psi.search;

public class DelegatingGlobalSearchScope {
}
