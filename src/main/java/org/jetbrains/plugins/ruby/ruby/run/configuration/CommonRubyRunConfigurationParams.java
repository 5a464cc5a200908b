package org.jetbrains.plugins.ruby.ruby.run.configuration;

/**
 * A configuration, or its editor, that runs a script with arguments.
 */
public interface CommonRubyRunConfigurationParams {
  /**
   * AbstractRubyRunConfigurationWithScriptPath keeps this non-null, with '/' separators.
   */
  String getScriptPath();

  void setScriptPath(String scriptPath);

  String getScriptArgs();

  void setScriptArgs(String scriptArgs);
}
