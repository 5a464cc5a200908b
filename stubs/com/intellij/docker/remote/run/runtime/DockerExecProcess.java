// Stand-in for the Docker plug-in's com.intellij.docker.remote.run.runtime.DockerExecProcess.
package com.intellij.docker.remote.run.runtime;

import com.intellij.remote.RemoteProcess;
import com.intellij.remoteServer.util.ServerRuntimeException;

import java.io.InputStream;
import java.io.OutputStream;

/** A process in a container, as the engine runs it. */
public class DockerExecProcess extends RemoteProcess {
  private final Process myProcess;

  private DockerExecProcess(Process process) {
    myProcess = process;
  }

  /** Starts processes in containers; needs an engine connection. */
  public static final class Factory {
    private Factory() {
    }

    /** Runs the configuration in a new container, removed when the process ends. */
    public static DockerExecProcess startProcessWithRemove(RemoteDockerRuntime runtime, DockerAgentDeploymentConfigImpl config)
      throws ServerRuntimeException {
      throw new ServerRuntimeException("No Docker engine in the stand-in host to run " + config.getImage());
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
