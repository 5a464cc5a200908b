// Stand-in for the host platform's com.intellij.remote.RemoteSdkFactoryImpl.
package com.intellij.remote;

public class RemoteSdkFactoryImpl<T> {
}
