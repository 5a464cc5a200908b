// Stand-in for the host platform's com.intellij.facet.FacetType.
package com.intellij.facet;

public class FacetType<T, U> {
}
