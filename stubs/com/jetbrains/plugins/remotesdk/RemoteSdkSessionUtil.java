// Stand-in for the remote SDK plug-in: com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil.
package com.jetbrains.plugins.remotesdk;

public class RemoteSdkSessionUtil {
}
