// Stand-in for the host platform's com.intellij.remote.RemoteSdkAdditionalData.
package com.intellij.remote;

public interface RemoteSdkAdditionalData<T> {
}
