/*
 * Stops a process started through `docker-compose exec` by writing an interrupt character to its
 * input, with the hard kill used only when soft killing is not requested.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;

import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The only purpose of this class is to send `Ctrl + C` signal to stop a remoting process launched by
 * `docker-compose exec`.
 */
public class RubyDockerComposeExecProcessHandler extends KillableColoredProcessHandler {

  /**
   * Byte 3 is the ASCII control code a terminal sends for Ctrl+C.
   */
  private final static int CTRL_C = 0x3;

  public RubyDockerComposeExecProcessHandler(@NotNull GeneralCommandLine commandLine) throws ExecutionException {
    super(commandLine);
  }

  @Override
  protected void doDestroyProcess() {
    // destroyProcessGracefully always returns true, so the inherited hard kill runs only when
    // shouldKillProcessSoftly is false.
    boolean termination = shouldKillProcessSoftly() && destroyProcessGracefully();
    if (!termination) {
      super.doDestroyProcess();
    }
  }

  @Override
  protected boolean destroyProcessGracefully() {
    try {
      // The process output stream is the child's standard input, so the byte reaches the exec'd
      // command as typed input.
      OutputStream outputStream = getProcess().getOutputStream();
      outputStream.write(CTRL_C);
      outputStream.flush();
    }
    catch (IOException ignored) {
    }
    // A failed write is swallowed and still reported as success, so no hard-kill fallback follows
    // it.
    return true;
  }
}
