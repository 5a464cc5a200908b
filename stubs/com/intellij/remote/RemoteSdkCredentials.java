// Stand-in for the host platform's com.intellij.remote.RemoteSdkCredentials.
package com.intellij.remote;

public interface RemoteSdkCredentials {
}
