/*
 * Gem facet attached to a Ruby module and carrying a GemFacetConfiguration. getInstance finds it
 * among the module's facets.
 */
package org.jetbrains.plugins.ruby.gem.application.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GemFacet extends Facet<GemFacetConfiguration> {

  public GemFacet(@NotNull final FacetType facetType,
                       @NotNull final Module module,
                       @NotNull final String name,
                       @NotNull final GemFacetConfiguration configuration,
                       final Facet underlyingFacet) {
    super(facetType, module, name, configuration, underlyingFacet);
  }

  /**
   * Returns the first facet of the module that is a GemFacet, or null if there is none. A disposed
   * module returns null before FacetManager is queried.
   */
  @Nullable
  public static GemFacet getInstance(@NotNull final Module module) {
    if (module.isDisposed()) {
      return null;
    }
    final Facet[] allFacets = FacetManager.getInstance(module).getAllFacets();
    for (Facet facet : allFacets) {
      if (facet instanceof GemFacet) {
        return (GemFacet) facet;
      }
    }
    return null;
  }


}
