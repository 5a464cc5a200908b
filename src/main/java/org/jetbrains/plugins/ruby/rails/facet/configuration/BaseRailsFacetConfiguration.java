/*
 * Contract for a Rails facet configuration: the application root as a path and as a URL, its
 * standard paths, and an initialized flag.
 */
package org.jetbrains.plugins.ruby.rails.facet.configuration;

import com.intellij.facet.FacetConfiguration;

import org.jetbrains.annotations.NotNull;

public interface BaseRailsFacetConfiguration extends FacetConfiguration {
  @NotNull String getRailsApplicationRootPath();

  @NotNull String getRailsApplicationRootUrl();

  @NotNull StandardRailsPaths getPaths();

  boolean isInitialized();
}
