// Stand-in for the remote-servers plug-in: com.intellij.remoteServer.util.ServerRuntimeException.
package com.intellij.remoteServer.util;

public class ServerRuntimeException {
}
