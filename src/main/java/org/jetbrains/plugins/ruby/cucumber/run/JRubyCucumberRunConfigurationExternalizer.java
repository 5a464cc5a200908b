package org.jetbrains.plugins.ruby.cucumber.run;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Saves the Cucumber settings of a JRuby Cucumber run configuration under their own ID; reading and
 * writing come from the base externalizer.
 */
public class JRubyCucumberRunConfigurationExternalizer extends BaseCucumberRunConfigurationExternalizer {
  @NonNls
  public static final String JRUBY_CUCUMBER_RUN_CONFIG_SETTINGS_ID = "JRUBY_CUCUMBER_RUN_CONFIG_SETTINGS_ID";

  /**
   * One shared instance; the class keeps no state of its own.
   */
  private static final BaseCucumberRunConfigurationExternalizer myInstance = new JRubyCucumberRunConfigurationExternalizer();

  public static BaseCucumberRunConfigurationExternalizer getInstance() {
    return myInstance;
  }

  @NotNull
  public String getID() {
    // Settings are saved under this ID, so renaming it leaves settings saved under the old ID
    // unread.
    return JRUBY_CUCUMBER_RUN_CONFIG_SETTINGS_ID;
  }
}
