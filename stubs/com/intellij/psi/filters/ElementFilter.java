// Stand-in for the host platform's com.intellij.psi.filters.ElementFilter.
package com.intellij.psi.filters;

public interface ElementFilter {
}
