package org.jetbrains.plugins.ruby.jruby.facet;

import com.intellij.facet.Facet;
import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.FacetType;
import com.intellij.facet.FacetTypeId;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kind of facet that gives a module JRuby support: its Ruby code runs on JRuby and sees the Java classes. A module
 * keeps it in its settings under the id "jruby".
 */
public class JRubyFacetType extends FacetType<JRubyFacet, FacetConfiguration> {
  /**
   * This id is also the type's string id passed to the super constructor, so changing it changes
   * the key under which modules keep the facet.
   */
  public static final FacetTypeId<JRubyFacet> ID = new FacetTypeId<>("jruby");

  /**
   * Private, so no code outside this class can create the type.
   */
  private JRubyFacetType() {
    super(ID, "jruby", "JRuby");
  }

  /** The facet keeps no settings of its own: its interpreter is the module's. */
  @Override
  public FacetConfiguration createDefaultConfiguration() {
    // The configuration's editor has no tabs, so the facet's settings page offers nothing to edit.
    return (editorContext, validatorsManager) -> new FacetEditorTab[0];
  }

  @Override
  public JRubyFacet createFacet(@NotNull Module module, String name, @NotNull FacetConfiguration configuration,
                                @Nullable Facet underlyingFacet) {
    return new JRubyFacet(this, module, name, configuration, underlyingFacet);
  }

  /** Any module: the Ruby code of a Java module, or of a Ruby module on another interpreter. */
  @Override
  public boolean isSuitableModuleType(ModuleType moduleType) {
    return true;
  }
}
