// Stand-in for the remote SDK plug-in: com.jetbrains.plugins.remotesdk.CredentialsDeployable.
package com.jetbrains.plugins.remotesdk;

public class CredentialsDeployable {
}
