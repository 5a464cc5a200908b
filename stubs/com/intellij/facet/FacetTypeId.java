// Stand-in for the host platform's com.intellij.facet.FacetTypeId.
package com.intellij.facet;

public class FacetTypeId<T> {
}
