/*
 * Gem name, executable name and argument accessors, implemented by the run configuration editor.
 */
package org.jetbrains.plugins.ruby.command.run;

public interface CommandRunConfigurationParams {
  String getGemName();

  String getExecutableName();

  String getExecutableArguments();

  void setGemName(String name);

  void setExecutableName(String name);

  void setExecutableArguments(String args);
}
