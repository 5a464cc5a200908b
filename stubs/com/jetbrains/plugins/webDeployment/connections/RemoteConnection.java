// Stand-in for another plug-in: com.jetbrains.plugins.webDeployment.connections.RemoteConnection.
package com.jetbrains.plugins.webDeployment.connections;

public class RemoteConnection {
}
