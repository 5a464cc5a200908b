// Stand-in for the host platform's com.intellij.psi.impl.search.IndexPatternBuilder.
package com.intellij.psi.impl.search;

public interface IndexPatternBuilder {
}
