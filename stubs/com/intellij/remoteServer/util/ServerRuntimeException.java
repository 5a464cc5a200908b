// Stand-in for the host platform's com.intellij.remoteServer.util.ServerRuntimeException.
package com.intellij.remoteServer.util;

/** A remote server (such as a Docker engine) failed to do what was asked. */
public class ServerRuntimeException extends Exception {
  public ServerRuntimeException(String message) {
    super(message);
  }

  public ServerRuntimeException(Throwable cause) {
    super(cause == null ? null : cause.getMessage(), cause);
  }
}
