/*
 * Facet type that gives Ruby modules Rails support. There is a single shared instance:
 * RailsFacetUtil.configureRailsFacet asks it for a facet with its default name. Default
 * configurations start without a root path, so the module counts as having Rails support only
 * after one is set.
 */
package org.jetbrains.plugins.ruby.rails.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.configuration.BaseRailsFacetConfiguration;
import org.jetbrains.plugins.ruby.rails.facet.configuration.RailsFacetConfigurationImpl;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * The kind of facet that gives a Ruby module Rails support.
 */
public class RailsFacetType extends FacetType<BaseRailsFacet, BaseRailsFacetConfiguration> {
  /**
   * The id string also names the facet type in the constructor below.
   */
  public static final FacetTypeId<BaseRailsFacet> ID = new FacetTypeId<>("ruby_on_rails");
  /**
   * Built when the class loads; the constructor is private, so getInstance is the only way to get
   * this type.
   */
  private static final RailsFacetType INSTANCE = new RailsFacetType();

  public static RailsFacetType getInstance() {
    return INSTANCE;
  }

  private RailsFacetType() {
    super(ID, "ruby_on_rails", "Ruby on Rails");
  }

  @Override
  public BaseRailsFacetConfiguration createDefaultConfiguration() {
    // Its root path is unset, so isInitialized is false until setRailsApplicationRootPath is
    // called.
    return new RailsFacetConfigurationImpl();
  }

  @Override
  public BaseRailsFacet createFacet(@NotNull Module module, String name, @NotNull BaseRailsFacetConfiguration configuration,
                                    @Nullable Facet underlyingFacet) {
    return new BaseRailsFacet(this, module, name, configuration, underlyingFacet);
  }

  @Override
  public boolean isSuitableModuleType(ModuleType moduleType) {
    // Only Ruby module types may take this facet.
    return RModuleUtil.getInstance().isRubyModuleType(moduleType);
  }
}
