// Stand-in for the host platform's com.intellij.facet.FacetManagerListener.
package com.intellij.facet;

import java.util.EventListener;

public interface FacetManagerListener extends EventListener {
  default void beforeFacetAdded(Facet facet) {
  }

  default void facetAdded(Facet facet) {
  }

  default void beforeFacetRemoved(Facet facet) {
  }

  default void facetRemoved(Facet facet) {
  }

  default void facetConfigurationChanged(Facet facet) {
  }
}
