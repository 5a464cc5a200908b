/*
 * Supplies the settings ID under which Cucumber run configuration settings are externalized,
 * through one shared instance.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CucumberRunConfigurationExternalizer extends BaseCucumberRunConfigurationExternalizer {
  @NonNls
  public static final String CUCUMBER_RUN_CONFIG_SETTINGS_ID = "CUCUMBER_RUN_CONFIG_SETTINGS_ID";
  /**
   * Created once when the class loads; getInstance always returns it.
   */
  private static final BaseCucumberRunConfigurationExternalizer myInstance =
    new CucumberRunConfigurationExternalizer ();

  public static BaseCucumberRunConfigurationExternalizer getInstance () {
    return myInstance;  
  }

  @NotNull
  public String getID () {
    return CUCUMBER_RUN_CONFIG_SETTINGS_ID;
  }
}
