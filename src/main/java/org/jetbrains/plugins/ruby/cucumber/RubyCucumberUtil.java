/*
 * Answers whether Cucumber support is on for a module by delegating to the registered
 * CucumberInfoProvider extensions.
 */
package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.openapi.module.Module;

import java.util.List;

public class RubyCucumberUtil {
  public static final String FEATURES_FOLDER = "features";

  public static boolean isCucumberSupportEnabled(final Module module) {
    List<CucumberInfoProvider> cucumberInfoProviders = CucumberInfoProvider.EXTENSION_POINT_NAME.getExtensionList();
    // Only the first registered provider is consulted; with none registered the answer is false.
    if (cucumberInfoProviders.size() > 0) {
      return cucumberInfoProviders.get(0).isCucumberSupportEnabled(module);
    }
    return false;
  }

}
