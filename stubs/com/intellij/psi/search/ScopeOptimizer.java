// Stand-in for the host platform's com.intellij.psi.search.ScopeOptimizer.
package com.intellij.psi.search;

public interface ScopeOptimizer {
}
