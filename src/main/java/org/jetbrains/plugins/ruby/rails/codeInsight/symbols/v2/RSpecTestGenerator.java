package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import org.jetbrains.annotations.NotNull;

/**
 * A Rails entity whose test the rspec-rails generators create ("rspec:model", "rspec:controller", ...).
 */
interface RSpecTestGenerator extends TestGenerator {
  /**
   * @return the generator's id, such as {@code "rspec:model"}
   */
  @NotNull
  String getRSpecGeneratorName();

  /**
   * @return the generator's name shown to the user; the id by default
   */
  @NotNull
  default String getRSpecPresentableName() {
    // The id already carries the "rspec:" prefix, so nothing is added for display.
    return getRSpecGeneratorName();
  }
}
