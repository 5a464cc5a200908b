// Stand-in for the Java plug-in's com.intellij.execution.application.JvmMainMethodRunConfigurationOptions.
package com.intellij.execution.application;

import com.intellij.openapi.components.BaseState;

/** The saved options of a run of a Java main class. */
public class JvmMainMethodRunConfigurationOptions extends BaseState {
  public String mainClassName;
  public String vmParameters;
  public String programParameters;
  public String workingDirectory;
}
