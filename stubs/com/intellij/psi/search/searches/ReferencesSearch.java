// Stand-in for the host platform's com.intellij.psi.search.searches.ReferencesSearch.
package com.intellij.psi.search.searches;

public class ReferencesSearch {
}
