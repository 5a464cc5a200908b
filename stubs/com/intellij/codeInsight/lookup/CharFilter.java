// Stand-in for the host platform's com.intellij.codeInsight.lookup.CharFilter.
package com.intellij.codeInsight.lookup;

public class CharFilter {
}
