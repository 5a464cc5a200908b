/*
 * Defines the gem facet kind. It supplies the "gem" type id, the display name and the icon, and it
 * creates default configurations and GemFacet instances. It allows the facet only on module types
 * that RModuleUtil counts as Ruby.
 */
package org.jetbrains.plugins.ruby.gem.application.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemFacetType extends FacetType<GemFacet, GemFacetConfiguration> {

  /**
   * Typed to GemFacet and passed to the superclass, so that facets found by this id come back as
   * GemFacet.
   */
  public static final FacetTypeId<GemFacet> ID = new FacetTypeId<GemFacet>("gem");

  public static GemFacetType getInstance() {
    // The constructor is private, so callers obtain the registered type through this lookup rather
    // than constructing one.
    return findInstance(GemFacetType.class);
  }

  private GemFacetType() {
    super(ID, "gem", RBundle.message("gem.project.generator.name"));
  }

  public GemFacetConfiguration createDefaultConfiguration() {
    return new GemFacetConfiguration();
  }

  public GemFacet createFacet(@NotNull final Module module, final String name, @NotNull final GemFacetConfiguration configuration, @Nullable final Facet underlyingFacet) {
    return new GemFacet(this, module, name, configuration, underlyingFacet);
  }

  /**
   * Decides where the facet may be added: any module type that RModuleUtil does not treat as Ruby
   * is rejected.
   */
  public boolean isSuitableModuleType(final ModuleType moduleType) {
    return RModuleUtil.getInstance().isRubyModuleType(moduleType);
  }

  public Icon getIcon() {
    return RubyIcons.Ruby.Rubygems;
  }

}
