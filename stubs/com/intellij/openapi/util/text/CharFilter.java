// Stand-in for the host platform's com.intellij.openapi.util.text.CharFilter.
package com.intellij.openapi.util.text;

@FunctionalInterface
public interface CharFilter {
  boolean accept(char ch);
}
