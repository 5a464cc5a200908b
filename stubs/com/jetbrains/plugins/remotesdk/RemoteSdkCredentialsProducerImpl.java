// Stand-in for the remote SDK plug-in: com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl.
package com.jetbrains.plugins.remotesdk;

public class RemoteSdkCredentialsProducerImpl {
}
