// Stand-in for the host platform's com.intellij.psi.search.LocalSearchScope.
package com.intellij.psi.search;

public class LocalSearchScope {
}
