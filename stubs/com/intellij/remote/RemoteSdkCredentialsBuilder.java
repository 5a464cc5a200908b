// Stand-in for the host platform's com.intellij.remote.RemoteSdkCredentialsBuilder.
package com.intellij.remote;

public class RemoteSdkCredentialsBuilder {
}
