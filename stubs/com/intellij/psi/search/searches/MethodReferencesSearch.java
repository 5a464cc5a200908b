// Stand-in for the host platform's com.intellij.psi.search.searches.MethodReferencesSearch.
package com.intellij.psi.search.searches;

public class MethodReferencesSearch {
}
