/*
 * Hides generator actions by the prefix of their name. Test::Unit generators are hidden when RSpec
 * Rails support is on and the Test::Unit gem is not attached. RSpec generators are hidden when
 * that support is off, and Cucumber generators when Cucumber support is off. Names without these
 * prefixes stay visible.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.cucumber.RubyCucumberUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorActionConfigurator;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

public class RailsRSpec2xGeneratorsConfigurator implements GeneratorActionConfigurator {
  /**
   * Prefix of Cucumber generator names, matched with startsWith, so the colon is part of the
   * match.
   */
  public static final String GENERATORS_R30_PREFIX = "cucumber:";

  @Override
  public boolean isHidden(@NotNull final SimpleGeneratorAction action, @NotNull final Module module) {
    final String generatorName = action.getGeneratorName();

    // Prefixes are tested in order and the first match alone decides the result.
    if (generatorName.startsWith("test_unit:")) {
      // hide Test::Unit generators if RSpec enabled and Test::Unit gem not attached
      return RSpecUtil.isRSpecRailsSupportEnabled(module) && !TestUnitUtil.isTestUnitGemAttached(module);
    } else if (generatorName.startsWith("rspec:")) {
      // hide spec generators if RSpec disabled
      return !RSpecUtil.isRSpecRailsSupportEnabled(module);
    } else if (generatorName.startsWith(GENERATORS_R30_PREFIX)) {
      // hide Cucumber generators if Cucumber disabled
      return !RubyCucumberUtil.isCucumberSupportEnabled(module);
    }
    return false;
  }
}
