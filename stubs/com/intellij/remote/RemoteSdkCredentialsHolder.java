// Stand-in for the host platform's com.intellij.remote.RemoteSdkCredentialsHolder.
package com.intellij.remote;

public class RemoteSdkCredentialsHolder {
}
