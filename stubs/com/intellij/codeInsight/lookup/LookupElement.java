// Stand-in for the host platform's com.intellij.codeInsight.lookup.LookupElement.
package com.intellij.codeInsight.lookup;

public interface LookupElement {
}
