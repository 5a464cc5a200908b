package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * A Rails entity whose test the Rails generators create with minitest (the minitest-rails gem): the generator is
 * the plain one ("model", "controller").
 */
interface MinitestGenerator extends TestGenerator {
  /** Prefix of the names shown to the user, so that they differ from the test/unit and RSpec generators'. */
  String MINITEST_PREFIX = "minitest:";

  /**
   * @return the generator's id, such as {@code "model"}
   */
  @NotNull
  String getMinitestGeneratorName();

  @NotNull
  default String getMinitestPresentableName() {
    // For "mailer" this gives "minitest:mailer".
    return MINITEST_PREFIX + getMinitestGeneratorName();
  }

  /**
   * @return options the generator gets besides the entity's name
   */
  @NotNull
  default Collection<String> getMinitestOptions() {
    // No options unless an implementation overrides this.
    return Collections.emptyList();
  }
}
