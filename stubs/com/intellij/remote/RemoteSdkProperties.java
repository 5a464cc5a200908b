// Stand-in for the host platform's com.intellij.remote.RemoteSdkProperties.
package com.intellij.remote;

public class RemoteSdkProperties {
}
