/*
 * Decides whether a generator action is hidden for a module. Only the "cucumber" and
 * "cucumber:install" generators can ever be hidden; every other generator stays visible.
 */
package org.jetbrains.plugins.ruby.cucumber.actions.generators;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorActionConfigurator;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;

public class CucumberGeneratorActionConfigurator implements GeneratorActionConfigurator {
  @Override
  public boolean isHidden(@NotNull SimpleGeneratorAction action, @NotNull Module module) {
    String generatorName = action.getGeneratorName();

    if ("cucumber".equals(generatorName) || "cucumber:install".equals(generatorName)) {
      // Hides the action when Cucumber support is disabled for the module.
      if (!CucumberUtil.isCucumberSupportEnabled(module)) return true;
      // When support is enabled, the action is hidden only if Cucumber script support is already
      // installed in the Rails project, so it offers setup just once.
      return CucumberUtil.isCucumberScriptSupportInstalledInRailsProject(module);
    }

    return false;
  }
}
