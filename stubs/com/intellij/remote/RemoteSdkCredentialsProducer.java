// Stand-in for the host platform's com.intellij.remote.RemoteSdkCredentialsProducer.
package com.intellij.remote;

public class RemoteSdkCredentialsProducer<T> {
}
