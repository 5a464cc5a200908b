// Stand-in for the remote SDK plug-in: com.jetbrains.plugins.remotesdk.ui.RemoteMappingsHolder.
package com.jetbrains.plugins.remotesdk.ui;

public class RemoteMappingsHolder {
}
