/*
 * Saves a Rack run configuration's settings as named options under a JDOM element and reads them
 * back, using writeOption and buildOptionsByElement from the SettingsExternalizer base. One shared
 * instance is reached through getInstance, and getID names the settings block. On read, port and
 * host are always set, but server type, config file, browser URL and debugger flag are applied
 * only when present, so a missing key keeps the value the configuration already holds.
 */
package org.jetbrains.plugins.ruby.rack.run;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

public class RackRunConfigurationExternalizer extends SettingsExternalizer {

  /**
   * Shared instance returned by getInstance; the class keeps no per-configuration state, so one
   * instance serves every configuration.
   */
  private static final RackRunConfigurationExternalizer myInstance = new RackRunConfigurationExternalizer();

  @NonNls
  public static final String RACK_CONFIG_SETTINGS_ID = "RACK_CONFIG_SETTINGS_ID";
  @NonNls
  private static final String PORT = "PORT";
  @NonNls
  private static final String IP = "IP";
  @NonNls
  public static final String CONFIG_FILE = "CONFIG_FILE";
  @NonNls
  public static final String SERVER_TYPE = "RACK_SERVER_TYPE";
  @NonNls
  public static final String ENVIRONMENT = "ENVIRONMENT";
  @NonNls
  private static final String BROWSER_URL = "BROWSER_URL";
  @NonNls
  private static final String LAUNCH_JS = "LAUNCH_JS";

  public void writeExternal(RackRunConfiguration conf, Element elem) {
    writeOption(PORT, conf.getPort(), elem);
    writeOption(IP, conf.getHost(), elem);
    writeOption(CONFIG_FILE, conf.getRackupConfig(), elem);
    writeOption(SERVER_TYPE, conf.getServer(), elem);
    String url = conf.getBrowserUrl();
    // A null URL means no browser launch, so the option is left out and readExternal will skip
    // setBrowserUrl on load.
    if (url != null)
      writeOption(BROWSER_URL, url, elem);
    writeOption(LAUNCH_JS, String.valueOf(conf.isLaunchJavascriptDebugger()), elem);
  }


  public void readExternal(RackRunConfiguration conf, Element elem) {
    Map<String, String> optionsByName = buildOptionsByElement(elem);
    // Unlike the options below, port and host are passed through even when absent, so a missing
    // option sets null rather than keeping the old value.
    conf.setPort(optionsByName.get(PORT));
    conf.setHost(optionsByName.get(IP));
    String serverType = optionsByName.get(SERVER_TYPE);
    if (serverType != null) {
      conf.setServer(serverType);
    }
    String configFile = optionsByName.get(CONFIG_FILE);
    if (configFile != null) {
      conf.setConfig(configFile);
    }
    final String env = optionsByName.get(ENVIRONMENT);
    String browserUrl = optionsByName.get(BROWSER_URL);
    if (browserUrl != null) {
      conf.setBrowserUrl(browserUrl);
    }
    String launchJS = optionsByName.get(LAUNCH_JS);
    if (launchJS != null) {
      // Boolean.valueOf gives true only for "true" in any case, so any other stored text turns the
      // debugger option off.
      conf.setLaunchJavascriptDebugger(Boolean.valueOf(launchJS));
    }
  }

  public static RackRunConfigurationExternalizer getInstance() {
    return myInstance;
  }

  @NotNull
  public String getID() {
    return RACK_CONFIG_SETTINGS_ID;
  }
}
