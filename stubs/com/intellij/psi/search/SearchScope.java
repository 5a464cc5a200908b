// Stand-in for the host platform's com.intellij.psi.search.SearchScope.
package com.intellij.psi.search;

public class SearchScope {
}
