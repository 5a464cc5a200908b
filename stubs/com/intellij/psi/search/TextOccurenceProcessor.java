// Stand-in for the host platform's com.intellij.psi.search.TextOccurenceProcessor.
package com.intellij.psi.search;

public interface TextOccurenceProcessor {
}
