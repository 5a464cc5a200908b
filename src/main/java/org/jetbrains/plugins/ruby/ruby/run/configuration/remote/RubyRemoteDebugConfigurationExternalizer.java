/*
 * Stores the five remote-debug settings as named string options under a settings element and reads
 * them back. One shared instance serves every configuration, and getID supplies its settings
 * identifier. Ports are written with String.valueOf and parsed back with -1 as the fallback,
 * except for the special dispatcher-port default.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.remote;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

public class RubyRemoteDebugConfigurationExternalizer extends SettingsExternalizer {
  private static final RubyRemoteDebugConfigurationExternalizer outInstance = new RubyRemoteDebugConfigurationExternalizer();

  @NonNls private static final String REMOTE_HOST = "REMOTE_HOST";
  @NonNls private static final String PORT = "PORT";
  @NonNls private static final String DISPATCHER_PORT = "DISPATCHER_PORT";
  @NonNls private static final String REMOTE_ROOT = "REMOTE_ROOT";
  @NonNls private static final String LOCAL_ROOT = "LOCAL_ROOT";

  /**
   * Identifier returned by getID for this settings kind.
   */
  @NonNls public static final String RUBY_REMOTE_DEBUG_CONFIG_SETTINGS_ID = "RUBY_REMOTE_DEBUG_CONFIG";


  public void writeExternal(RubyRemoteDebugConfiguration config, Element elem) {
    writeOption(REMOTE_HOST, config.getRemoteHost(), elem);
    writeOption(PORT, String.valueOf(config.getPort()), elem);
    writeOption(DISPATCHER_PORT, String.valueOf(config.getDispatcherPort()), elem);
    writeOption(REMOTE_ROOT, config.getRemoteRoot(), elem);
    writeOption(LOCAL_ROOT, config.getLocalRoot(), elem);
  }

  public void readExternal(RubyRemoteDebugConfiguration config, Element elem) {
    Map<String, String> optionsByName = buildOptionsByElement(elem);
    // Options missing from the element come back as null from the map, and the configuration then
    // holds null for that field.
    config.setRemoteHost(optionsByName.get(REMOTE_HOST));
    config.setPort(RunConfigurationUtil.getIntByString(optionsByName.get(PORT), -1));
    String port = optionsByName.get(DISPATCHER_PORT);
    // An element with no DISPATCHER_PORT option gets 26162, the same default the factory sets, so
    // multiprocess validation still passes. A value that is present goes through the same parse as
    // PORT, with -1 as the fallback.
    config.setDispatcherPort(port != null ? RunConfigurationUtil.getIntByString(port, -1) : 26162);
    config.setRemoteRoot(optionsByName.get(REMOTE_ROOT));
    config.setLocalRoot(optionsByName.get(LOCAL_ROOT));
  }

  public static RubyRemoteDebugConfigurationExternalizer getInstance() {
    return outInstance;
  }

  @Override
  @NotNull
  public String getID() {
    return RUBY_REMOTE_DEBUG_CONFIG_SETTINGS_ID;
  }
}
