// Stand-in for the host platform's com.intellij.remote.RemoteConnectionCredentialsWrapper.
package com.intellij.remote;

public class RemoteConnectionCredentialsWrapper {
}
