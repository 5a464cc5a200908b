// Stand-in for the host platform's com.intellij.ssh.process.SshExecProcess.
package com.intellij.ssh.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteProcess;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.DialogSshSudoPasswordStringProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A command run on a remote host through the system's ssh client, with its port tunnels (-L, -R).
 * Only key or agent logins work: the stand-in host passes no password to ssh.
 */
public class SshExecProcess extends RemoteProcess {
  private final Process myProcess;
  private final Map<Integer, String> myLocalTunnels = new LinkedHashMap<>();
  private final Map<Integer, String> myRemoteTunnels = new LinkedHashMap<>();

  private SshExecProcess(Process process) {
    myProcess = process;
  }

  /** Makes the ssh command line for a command: destination, port, key, pty, sudo, tunnels and the command quoted. */
  public static final class Builder {
    private final ConnectionBuilder myConnection;
    private final GeneralCommandLine myCommandLine;
    private boolean mySudo;
    private boolean myAllocatePty;
    private final Map<Integer, String> myLocalTunnels = new LinkedHashMap<>();

    public Builder(ConnectionBuilder connection, GeneralCommandLine commandLine) {
      myConnection = connection;
      myCommandLine = commandLine;
    }

    public Builder withSudo(boolean sudo, DialogSshSudoPasswordStringProvider passwordProvider) {
      mySudo = sudo;
      return this;
    }

    public Builder withAllocatePty(boolean allocatePty) {
      myAllocatePty = allocatePty;
      return this;
    }

    public List<String> buildCommand() {
      RemoteCredentials credentials = myConnection.getCredentials();
      List<String> command = new ArrayList<>();
      command.add("ssh");
      command.add("-p");
      command.add(String.valueOf(credentials.getPort()));
      if (credentials.getPrivateKeyFile() != null && !credentials.getPrivateKeyFile().isEmpty()) {
        command.add("-i");
        command.add(credentials.getPrivateKeyFile());
      }
      command.add(myAllocatePty ? "-tt" : "-T");
      for (Map.Entry<Integer, String> tunnel : myLocalTunnels.entrySet()) {
        command.add("-L");
        command.add(tunnel.getKey() + ":" + tunnel.getValue());
      }
      command.add(myConnection.getDestination());
      StringBuilder remote = new StringBuilder();
      if (myCommandLine.getWorkDirectory() != null) remote.append("cd ").append(quote(myCommandLine.getWorkDirectory().getPath())).append(" && ");
      for (Map.Entry<String, String> env : myCommandLine.getEnvironment().entrySet()) {
        remote.append(env.getKey()).append('=').append(quote(env.getValue())).append(' ');
      }
      if (mySudo) remote.append("sudo ");
      remote.append(myCommandLine.getCommandLineList(null).stream().map(Builder::quote).collect(Collectors.joining(" ")));
      command.add(remote.toString());
      return command;
    }

    private static String quote(String text) {
      return "'" + text.replace("'", "'\\''") + "'";
    }

    /** Starts ssh; the timeout (seconds) is for the connection. */
    public SshExecProcess start(int timeoutSeconds) throws ExecutionException {
      List<String> command = buildCommand();
      command.add(1, "-o");
      command.add(2, "ConnectTimeout=" + timeoutSeconds);
      try {
        return new SshExecProcess(new ProcessBuilder(command).start());
      }
      catch (IOException e) {
        throw new ExecutionException("Cannot start ssh: " + e.getMessage(), e);
      }
    }
  }

  /** Records a tunnel from a local port to a remote one; ssh can only open tunnels when it starts. */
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
