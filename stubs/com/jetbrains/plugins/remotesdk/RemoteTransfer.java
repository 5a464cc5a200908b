// Stand-in for the remote SDK plug-in: com.jetbrains.plugins.remotesdk.RemoteTransfer.
package com.jetbrains.plugins.remotesdk;

public class RemoteTransfer {
}
