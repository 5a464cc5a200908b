// Stand-in for the host platform's com.intellij.remote.RemoteSdkProperties.
package com.intellij.remote;

import com.intellij.util.PathMappingSettings;

/** The settings of a remote interpreter: its path, its helpers' folder, its path mappings, its state. */
public interface RemoteSdkProperties {
  String getInterpreterPath();

  void setInterpreterPath(String interpreterPath);

  String getHelpersPath();

  void setHelpersPath(String helpersPath);

  String getDefaultHelpersName();

  PathMappingSettings getPathMappings();

  void setPathMappings(PathMappingSettings pathMappings);

  boolean isHelpersVersionChecked();

  void setHelpersVersionChecked(boolean helpersVersionChecked);

  void setSdkId(String sdkId);

  boolean isRunAsRootViaSudo();

  void setRunAsRootViaSudo(boolean runAsRootViaSudo);

  boolean isInitialized();

  void setInitialized(boolean initialized);

  boolean isValid();

  void setValid(boolean valid);
}
