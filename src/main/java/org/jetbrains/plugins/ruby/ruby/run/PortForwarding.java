/*
 * Immutable description of one port forward between a local and a remote endpoint, tagged with a
 * direction. Instances come only from the two factories, each fixing the opposite side's host to
 * "localhost". toString renders both endpoints in the order the direction gives.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import org.jetbrains.annotations.NotNull;

public final class PortForwarding {
  public static final String LOCALHOST_STRING = "localhost";

  public enum Direction {
    LOCAL_TO_REMOTE,
    REMOTE_TO_LOCAL
  }

  @NotNull
  public static PortForwarding localToRemote(@NotNull final String localHostName, final int localPort, final int remotePort) {
    // The remote side is always "localhost"; localToRemote("db", 5432, 15432) gives local db:5432
    // and remote localhost:15432.
    return new PortForwarding(Direction.LOCAL_TO_REMOTE, localHostName, localPort, LOCALHOST_STRING, remotePort);
  }

  @NotNull
  public static PortForwarding remoteToLocal(@NotNull final String remoteHostName, final int remotePort, final int localPort) {
    // Mirror of localToRemote: here the local host is fixed to "localhost" and the named host is
    // the remote one.
    return new PortForwarding(Direction.REMOTE_TO_LOCAL, LOCALHOST_STRING, localPort, remoteHostName, remotePort);
  }

  @NotNull
  private final Direction myDirection;
  @NotNull
  private final String myLocalHostName;
  private final int myLocalPort;
  @NotNull
  private final String myRemoteHostName;
  private final int myRemotePort;

  private PortForwarding(@NotNull final Direction direction, @NotNull final String localHostName, final int localPort,
                         @NotNull final String remoteHostName, final int remotePort) {
    // Ports are stored as given with no range check.
    myDirection = direction;
    myLocalHostName = localHostName;
    myLocalPort = localPort;
    myRemoteHostName = remoteHostName;
    myRemotePort = remotePort;
  }

  @NotNull
  public String getLocalHostName() {
    return myLocalHostName;
  }

  public int getLocalPort() {
    return myLocalPort;
  }

  @NotNull
  public String getRemoteHostName() {
    return myRemoteHostName;
  }

  public int getRemotePort() {
    return myRemotePort;
  }

  public Direction getDirection() {
    return myDirection;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Port forwarding[");
    // For the example above this yields "Port forwarding[from local server db:5432 to remote
    // localhost:15432]".
    switch (myDirection) {
      case LOCAL_TO_REMOTE:
        sb.append("from local server ").append(myLocalHostName).append(':').append(myLocalPort).append(" to remote ").append(
          myRemoteHostName).append(':').append(myRemotePort);
        break;
      case REMOTE_TO_LOCAL:
        sb.append("from remote server ").append(myRemoteHostName).append(':').append(myRemotePort).append(" to local ").append(
          myLocalHostName).append(':').append(myLocalPort);
        break;
      default:
        // Unreachable with the two enum values; with assertions disabled the text would be just
        // "Port forwarding[]".
        assert false : "Unexpected port forwarding direction " + myDirection;
    }
    return sb.append(']').toString();
  }
}
