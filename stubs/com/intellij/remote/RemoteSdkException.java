// Stand-in for the host platform's com.intellij.remote.RemoteSdkException.
package com.intellij.remote;

public class RemoteSdkException {
}
