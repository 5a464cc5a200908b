// Stand-in for the host platform's com.intellij.ssh.SshTransportException.
package com.intellij.ssh;

/** An SSH connection failed. */
public class SshTransportException extends com.intellij.execution.ExecutionException {
  public SshTransportException(String message) {
    super(message);
  }

  public SshTransportException(String message, Throwable cause) {
    super(message, cause);
  }
}
