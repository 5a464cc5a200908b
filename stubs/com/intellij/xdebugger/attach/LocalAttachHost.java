// Stand-in for the host platform's com.intellij.xdebugger.attach.LocalAttachHost.
package com.intellij.xdebugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessUtil;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.util.ExecUtil;
import com.intellij.remote.RemoteCredentials;
import com.intellij.xdebugger.attach.osHandlers.AttachOSHandler;

import java.util.Arrays;
import java.util.List;

/** This machine, as an attach host. */
public class LocalAttachHost extends EnvironmentAwareHost {
  public static final LocalAttachHost INSTANCE = new LocalAttachHost();

  private final AttachOSHandler myOsHandler = AttachOSHandler.local();

  @Override
  public List<ProcessInfo> getProcessList() {
    return Arrays.asList(OSProcessUtil.getProcessList());
  }

  @Override
  public AttachOSHandler getOsHandler() {
    return myOsHandler;
  }

  @Override
  public ProcessOutput getProcessOutput(GeneralCommandLine commandLine) throws ExecutionException {
    return ExecUtil.execAndGetOutput(commandLine);
  }

  /** Only credentials without a host, or for localhost, reach this machine. */
  @Override
  public boolean isSameHost(RemoteCredentials credentials) {
    return credentials == null || credentials.getHost() == null || "localhost".equals(credentials.getHost());
  }
}
