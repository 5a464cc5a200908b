// Stand-in for the host platform's com.intellij.ssh.process.SshExecProcess. No SSH host is reached: the stand-in host's SSH host is this machine, and the command that ssh would send it runs here as a local process, in the folder it names.
package com.intellij.ssh.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.DialogSshSudoPasswordStringProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A command run on an SSH host, which in the stand-in host is this machine: the shell command that ssh would send (the
 * change to its folder, its environment, sudo, the command) runs in a local shell. The port tunnels are recorded only: the
 * remote ports are this machine's.
 */
public class SshExecProcess extends RemoteProcess {
  private final Process myProcess;
  private final Map<Integer, String> myLocalTunnels = new LinkedHashMap<>();
  private final Map<Integer, String> myRemoteTunnels = new LinkedHashMap<>();

  private SshExecProcess(Process process) {
    myProcess = process;
  }

  /** Makes the shell command that ssh sends to the host for a command: its folder, environment, sudo and the command quoted. */
  public static final class Builder {
    private final ConnectionBuilder myConnection;
    private final GeneralCommandLine myCommandLine;
    private boolean mySudo;

    public Builder(ConnectionBuilder connection, GeneralCommandLine commandLine) {
      myConnection = connection;
      myCommandLine = commandLine;
    }

    /**
     * The password provider is ignored here; the platform's builder uses it to answer sudo's
     * password prompt.
     */
    public Builder withSudo(boolean sudo, DialogSshSudoPasswordStringProvider passwordProvider) {
      mySudo = sudo;
      return this;
    }

    /** A terminal for the command; the local shell runs it without one. */
    public Builder withAllocatePty(boolean allocatePty) {
      return this;
    }

    public String buildCommand() {
      StringBuilder remote = new StringBuilder();
      if (myCommandLine.getWorkDirectory() != null) remote.append("cd ").append(quote(myCommandLine.getWorkDirectory().getPath())).append(" && ");
      for (Map.Entry<String, String> env : myCommandLine.getEnvironment().entrySet()) {
        remote.append(env.getKey()).append('=').append(quote(env.getValue())).append(' ');
      }
      if (mySudo) remote.append("sudo ");
      remote.append(myCommandLine.getCommandLineList(null).stream().map(Builder::quote).collect(Collectors.joining(" ")));
      return remote.toString();
    }

    private static String quote(String text) {
      return "'" + text.replace("'", "'\\''") + "'";
    }

    /** Starts the command on the host, this machine, in a shell as sshd would; the timeout (seconds) is for the connection. */
    public SshExecProcess start(int timeoutSeconds) throws ExecutionException {
      try {
        // timeoutSeconds is unused here, since no connection is made.
        return new SshExecProcess(new ProcessBuilder("sh", "-c", buildCommand()).start());
      }
      catch (IOException e) {
        throw new ExecutionException("Cannot start the command on " + myConnection.getDestination() + ": " + e.getMessage(), e);
      }
    }
  }

  /** Records a tunnel from a local port to a remote one; the host's ports are this machine's, so nothing is forwarded. */
  public void addLocalTunnel(int localPort, String host, int remotePort) {
    myLocalTunnels.put(localPort, host + ":" + remotePort);
  }

  public void addRemoteTunnel(int remotePort, String host, int localPort) {
    myRemoteTunnels.put(remotePort, host + ":" + localPort);
  }

  public void removeLocalTunnel(int localPort) throws RemoteSdkException {
    myLocalTunnels.remove(localPort);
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

  @Override
  public long pid() {
    return myProcess.pid();
  }

  @Override
  public boolean isAlive() {
    return myProcess.isAlive();
  }
}
