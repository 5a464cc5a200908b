// Stand-in for the host platform's com.intellij.facet.FacetManager.
package com.intellij.facet;

public class FacetManager {
}
