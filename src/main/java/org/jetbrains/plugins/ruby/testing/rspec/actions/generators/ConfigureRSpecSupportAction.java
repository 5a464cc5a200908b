/*
 * Builds a configure-support action for an RSpec generator, taking its display text from the
 * resource bundle and using the RSpec test icon, so callers give only the action and generator
 * names.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import icons.RubyIcons;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.BaseConfigureSupportAction;

public class ConfigureRSpecSupportAction extends BaseConfigureSupportAction {
  public ConfigureRSpecSupportAction(String generatorName) {
    // The one-argument form passes a null action name on to the two-argument constructor.
    this(null, generatorName);
  }

  public ConfigureRSpecSupportAction(final String actionName, final String generatorName) {
    super(actionName, generatorName, RBundle.message("new.generate.rspec.name"), RubyIcons.Rspec.Rspec_Test);
  }
}
