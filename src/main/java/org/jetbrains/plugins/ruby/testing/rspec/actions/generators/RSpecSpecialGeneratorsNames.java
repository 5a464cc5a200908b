/*
 * Holds the generator name strings for the RSpec controller and model generators as shared
 * constants.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.generators;

import org.jetbrains.annotations.NonNls;

public interface RSpecSpecialGeneratorsNames {
  @NonNls public final static String GENERATOR_CONTROLLER = "rspec_controller";
  @NonNls public final static String GENERATOR_MODEL = "rspec_model";
}
