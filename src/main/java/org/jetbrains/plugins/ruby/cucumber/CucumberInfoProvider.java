package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

/**
 * Tells the Ruby parts that don't depend on the Cucumber support whether a module uses Cucumber.
 */
public interface CucumberInfoProvider {
  /**
   * The ID must match the extension point declared for this interface; implementations are found
   * through it.
   */
  ExtensionPointName<CucumberInfoProvider> EXTENSION_POINT_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.cucumberInfoProvider");

  boolean isCucumberSupportEnabled(Module module);
}
