// Stand-in for the host platform's com.intellij.facet.FacetManagerAdapter.
package com.intellij.facet;

public abstract class FacetManagerAdapter implements FacetManagerListener {
}
