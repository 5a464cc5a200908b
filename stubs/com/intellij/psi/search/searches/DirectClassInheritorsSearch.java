// Stand-in for the host platform's com.intellij.psi.search.searches.DirectClassInheritorsSearch.
package com.intellij.psi.search.searches;

public class DirectClassInheritorsSearch {
}
