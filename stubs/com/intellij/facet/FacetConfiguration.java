// Stand-in for the host platform's com.intellij.facet.FacetConfiguration.
package com.intellij.facet;

public interface FacetConfiguration {
}
