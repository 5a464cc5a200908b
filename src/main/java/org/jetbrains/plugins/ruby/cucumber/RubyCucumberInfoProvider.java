package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.openapi.module.Module;

/**
 * Answers from the module's Cucumber gem (or Rails plugin) and its version.
 */
public class RubyCucumberInfoProvider implements CucumberInfoProvider {
  @Override
  public boolean isCucumberSupportEnabled(final Module module) {
    // A null module answers false before CucumberUtil is reached.
    return module != null && CucumberUtil.isCucumberSupportEnabled(module);
  }
}
