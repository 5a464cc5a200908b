/*
 * Getter and setter pairs for the Rack run settings, implemented by the editor form so values can
 * be copied between a configuration and the form.
 */
package org.jetbrains.plugins.ruby.rack.run;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RackRunConfigurationParams {

  String getPort();
  @NotNull String getHost();
  @NotNull String getServer();


  void setPort(String port);
  void setHost(String host);
  void setServer(@NotNull String type);

  /**
   * Null means no browser is launched.
   */
  @Nullable
  String getBrowserUrl();
  void setBrowserUrl(String url);

  boolean isLaunchJavascriptDebugger();
  void setLaunchJavascriptDebugger(boolean launch);


  String getRackupConfig();
  void setConfig(String location);
}
