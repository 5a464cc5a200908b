package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

/**
 * Hides the generators that don't fit a module (RSpec generators when RSpec isn't used, ...).
 */
public interface GeneratorActionConfigurator {
  ExtensionPointName<GeneratorActionConfigurator> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.generatorActionConfigurator");

  /**
   * True keeps this generator's action hidden for the given module.
   */
  boolean isHidden(@NotNull SimpleGeneratorAction action, @NotNull Module module);
}
