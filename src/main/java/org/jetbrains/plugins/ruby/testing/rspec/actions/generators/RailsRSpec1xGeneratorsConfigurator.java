/*
 * Decides whether a Rails generator action is hidden in a module when using the RSpec 1.x
 * generator set. The stock model, controller and scaffold generators are hidden only below Rails
 * 3.0, and only when RSpec Rails support is enabled. Names in the RSpec 1.x generator list are
 * hidden when that support is disabled. Any other generator name stays visible.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorActionConfigurator;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.rails.rspec.RailsRSpecUtil;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RailsRSpec1xGeneratorsConfigurator implements GeneratorActionConfigurator {
  @NonNls private static final String MODEL_GENERATOR_NAME = "model";
  @NonNls private static final String CONTROLLER_GENERATOR_NAME = "controller";
  @NonNls private static final String SCAFFOLD_GENERATOR_NAME = "scaffold";

  @Override
  public boolean isHidden(@NotNull final SimpleGeneratorAction action, @NotNull final Module module) {
    final String generatorName = action.getGeneratorName();

    // Model, controllers and scaffold generators can be affected by RSpec rails support
    // work in Rails 2.0-
    if (CONTROLLER_GENERATOR_NAME.equals(generatorName) ||
        MODEL_GENERATOR_NAME.equals(generatorName) || SCAFFOLD_GENERATOR_NAME.equals(generatorName)) {
      // Both checks must hold, so on Rails 3.0 or higher these stock generators are never hidden
      // here, whatever the RSpec setting.
      if (!RailsUtil.isAttachedRails_3_0_OrHigher(module) && RSpecUtil.isRSpecRailsSupportEnabled(module)) {
        // Hide Rails generators if RSpec enabled in Rails 2.0-
        return true;
      }
      return false;
    }

    // Only names other than the three stock ones reach this check, so a name found in both sets
    // follows the branch above.
    if (RailsRSpecUtil.RSPEC_1x_GENERATORS.contains(generatorName)) {
      if (!RSpecUtil.isRSpecRailsSupportEnabled(module)) {
        // hide spec generators if RSpec disabled
        return true;
      }
    }


    return false;
  }
}
