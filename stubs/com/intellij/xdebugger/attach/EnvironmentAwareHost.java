// Stand-in for the host platform's com.intellij.xdebugger.attach.EnvironmentAwareHost.
package com.intellij.xdebugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.remote.RemoteCredentials;
import com.intellij.xdebugger.attach.osHandlers.AttachOSHandler;

/** An attach host that can run commands and says what system it is. */
public abstract class EnvironmentAwareHost implements XAttachHost {
  public abstract AttachOSHandler getOsHandler();

  /** Runs the command on the host and gives what it wrote. */
  public abstract ProcessOutput getProcessOutput(GeneralCommandLine commandLine) throws ExecutionException;

  /** Whether these credentials reach this host. */
  public abstract boolean isSameHost(RemoteCredentials credentials);
}
