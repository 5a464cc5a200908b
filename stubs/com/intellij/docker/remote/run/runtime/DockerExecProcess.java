// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.DockerExecProcess. No Docker engine runs here: where the engine would run the command in a container, it runs on this machine as a local process, in the host folder that the container's folder is bound to.
package com.intellij.docker.remote.run.runtime;

import com.intellij.execution.ExecutionException;
import com.intellij.remote.RemoteProcess;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.InputStream;
import java.io.OutputStream;

/** A process in a container, as the engine runs it: a local process. */
public class DockerExecProcess extends RemoteProcess {
  private final Process myProcess;

  private DockerExecProcess(Process process) {
    myProcess = process;
  }

  /** Starts processes in containers: on this machine, with the container's paths turned into the host paths bound to them. */
  public static final class Factory {
    private Factory() {
    }

    /** Runs the configuration in a new container, removed when the process ends: its command, folder and environment. */
    public static DockerExecProcess startProcessWithRemove(RemoteDockerRuntime runtime, DockerAgentDeploymentConfigImpl config)
      throws ServerRuntimeException {
      try {
        return new DockerExecProcess(config.toHostCommandLine().createProcess());
      }
      catch (ExecutionException e) {
        throw new ServerRuntimeException(e);
      }
    }
  }

  @Override
  public OutputStream getOutputStream() {
    return myProcess.getOutputStream();
  }

  @Override
  public InputStream getInputStream() {
    return myProcess.getInputStream();
  }

  @Override
  public InputStream getErrorStream() {
    return myProcess.getErrorStream();
  }

  @Override
  public int waitFor() throws InterruptedException {
    return myProcess.waitFor();
  }

  @Override
  public int exitValue() {
    return myProcess.exitValue();
  }

  @Override
  public void destroy() {
    myProcess.destroy();
  }
}
