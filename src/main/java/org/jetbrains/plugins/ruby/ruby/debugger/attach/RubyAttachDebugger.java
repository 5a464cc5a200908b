/*
 * Lets the IDE attach the Ruby debugger to a chosen process through one fixed SDK, handing the
 * actual work to a RubyAttachProcessDebugRunner.
 */
package org.jetbrains.plugins.ruby.ruby.debugger.attach;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.xdebugger.attach.EnvironmentAwareHost;
import com.intellij.xdebugger.attach.XAttachDebugger;
import com.intellij.xdebugger.attach.XAttachHost;

import org.jetbrains.annotations.NotNull;

/**
 * Attaches the Ruby debugger, through the given SDK, to a running Ruby process.
 */
public class RubyAttachDebugger implements XAttachDebugger {
  /**
   * The SDK this debugger was offered for, used both in the shown name and for the attach run.
   */
  @NotNull private final Sdk mySdk;

  public RubyAttachDebugger(@NotNull final Sdk sdk) {
    mySdk = sdk;
  }

  @NotNull
  @Override
  public String getDebuggerDisplayName() {
    // The SDK name sets apart the entries when several SDKs can attach to the same process.
    return "Ruby debugger (" + mySdk.getName() + ")";
  }

  @Override
  public void attachDebugSession(@NotNull final Project project, @NotNull final XAttachHost hostInfo, @NotNull final ProcessInfo info)
    throws ExecutionException {
    // Only a host that can run commands in its environment can start the attach script; any other
    // host fails with an ExecutionException that names it.
    if (!(hostInfo instanceof EnvironmentAwareHost)) {
      throw new ExecutionException("Cannot attach to a process on " + hostInfo);
    }
    // A new runner is built for each attach, so no session state is kept in this object.
    new RubyAttachProcessDebugRunner(project, mySdk, (EnvironmentAwareHost)hostInfo, info).launch();
  }
}
