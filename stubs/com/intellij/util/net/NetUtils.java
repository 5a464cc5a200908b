// Stand-in for the host platform's com.intellij.util.net.NetUtils.
package com.intellij.util.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class NetUtils {
  public static String getLocalHostString() {
    return "127.0.0.1";
  }

  public static InetAddress getLoopbackAddress() {
    return InetAddress.getLoopbackAddress();
  }

  public static int findAvailableSocketPort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0)) {
      socket.setReuseAddress(true);
      return socket.getLocalPort();
    }
  }

  /** Several distinct free ports, held open together while they are found. */
  public static int[] findAvailableSocketPorts(int count) throws IOException {
    ServerSocket[] sockets = new ServerSocket[count];
    int[] result = new int[count];
    try {
      for (int i = 0; i < count; i++) {
        sockets[i] = new ServerSocket(0);
        result[i] = sockets[i].getLocalPort();
      }
    }
    finally {
      for (ServerSocket socket : sockets) {
        if (socket != null) socket.close();
      }
    }
    return result;
  }
}
