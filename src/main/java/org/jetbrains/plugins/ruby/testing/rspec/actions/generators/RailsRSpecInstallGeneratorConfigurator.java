/*
 * Hides the RSpec install generator when the module's Rails app home directory URL is unknown. It
 * is also hidden when RSpec Rails support is already installed in that project. Every other
 * generator stays visible.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorActionConfigurator;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RailsRSpecInstallGeneratorConfigurator implements GeneratorActionConfigurator {

  @Override
  public boolean isHidden(@NotNull final SimpleGeneratorAction action, @NotNull final Module module) {
    final String generatorName = action.getGeneratorName();
    if (RailsRSpecUtil.getRSpecInstallGeneratorName(module).equals(generatorName)) {
      final String appHomeDirPathUrl = RailsFacetUtil.getRailsAppHomeDirPathUrl(module);
      // A null home URL short-circuits to hidden, so the install check never receives null.
      return appHomeDirPathUrl == null || RSpecUtil.isRSpecRailsSupportInstalledInRailsProject(appHomeDirPathUrl);
    }
    return false;
  }
}
