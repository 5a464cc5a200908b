// Stand-in for the host platform's com.intellij.execution.process.CommandLineArgumentsProvider.
package com.intellij.execution.process;

import java.util.Map;

/** Gives the arguments and environment of a command to run. */
public abstract class CommandLineArgumentsProvider {
  public abstract String[] getArguments();

  public abstract boolean passParentEnvs();

  public abstract Map<String, String> getAdditionalEnvs();

  public String getCommandLineString() {
    return String.join(" ", getArguments());
  }
}
