package org.jetbrains.plugins.ruby.jruby.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;

/**
 * JRuby support of a (Java) module: Ruby code of the module runs on the JRuby SDK of the module.
 */
public class JRubyFacet extends Facet<FacetConfiguration> {
  public JRubyFacet(@NotNull FacetType facetType, @NotNull Module module, @NotNull String name,
                    @NotNull FacetConfiguration configuration, @Nullable Facet underlyingFacet) {
    super(facetType, module, name, configuration, underlyingFacet);
  }

  /**
   * @return the module's JRuby facet, or null if it has none
   */
  @Nullable
  public static JRubyFacet getInstance(@Nullable Module module) {
    // A null or disposed module gets null before its facet manager is asked.
    if (module == null || module.isDisposed()) return null;
    for (Facet facet : FacetManager.getInstance(module).getAllFacets()) {
      // Only the first JRuby facet found is returned.
      if (facet instanceof JRubyFacet) return (JRubyFacet)facet;
    }
    return null;
  }

  /**
   * @return the module's SDK if it is a JRuby one, else null
   */
  @Nullable
  public Sdk getRubySdk() {
    Sdk sdk = ModuleRootManager.getInstance(getModule()).getSdk();
    // A module with no SDK, or with a SDK that is not JRuby, gives null, so callers never get a
    // plain Java SDK here.
    return sdk != null && JRubySdkUtil.isJRubySDK(sdk) ? sdk : null;
  }
}
