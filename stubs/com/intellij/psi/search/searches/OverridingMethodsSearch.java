// Stand-in for the host platform's com.intellij.psi.search.searches.OverridingMethodsSearch.
package com.intellij.psi.search.searches;

public class OverridingMethodsSearch {
}
