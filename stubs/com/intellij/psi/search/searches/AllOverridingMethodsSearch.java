// Stand-in for the host platform's com.intellij.psi.search.searches.AllOverridingMethodsSearch.
package com.intellij.psi.search.searches;

public class AllOverridingMethodsSearch {
}
