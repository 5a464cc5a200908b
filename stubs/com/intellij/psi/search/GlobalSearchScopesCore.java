// Stand-in for the host platform's com.intellij.psi.search.GlobalSearchScopesCore.
package com.intellij.psi.search;

public class GlobalSearchScopesCore {
}
