// Stand-in for the host platform's com.intellij.remote.RemoteSdkCredentialsProducer.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.util.Consumer;

/** Gives the credentials of a remote interpreter, asking for them if need be. */
public interface RemoteSdkCredentialsProducer<T extends RemoteSdkCredentials> {
  T getRemoteSdkCredentials() throws InterruptedException, ExecutionException;

  T getRemoteSdkCredentials(boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException;

  void produceRemoteSdkCredentials(Consumer<T> remoteSdkCredentialsConsumer);

  void produceRemoteSdkCredentials(boolean allowSynchronousInteraction, Consumer<T> remoteSdkCredentialsConsumer);

  Object getRemoteSdkDataKey();
}
