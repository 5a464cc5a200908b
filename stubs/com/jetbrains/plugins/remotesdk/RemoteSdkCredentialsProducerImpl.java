// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl.
package com.jetbrains.plugins.remotesdk;

import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.util.Consumer;
import com.google.common.base.Function;

/** Makes a remote interpreter's credentials from its connection's, optionally caching Vagrant ones. */
public class RemoteSdkCredentialsProducerImpl implements RemoteSdkCredentialsProducer<RemoteSdkCredentials> {
  private final Function<RemoteCredentials, RemoteSdkCredentials> myCredentialsTransformer;
  private final RemoteConnectionCredentialsWrapper myConnectionWrapper;
  private final boolean myVagrantCacheEnabled;

  public RemoteSdkCredentialsProducerImpl(Function<RemoteCredentials, RemoteSdkCredentials> credentialsTransformer,
                                          RemoteConnectionCredentialsWrapper connectionWrapper, boolean vagrantCacheEnabled) {
    myCredentialsTransformer = credentialsTransformer;
    myConnectionWrapper = connectionWrapper;
    myVagrantCacheEnabled = vagrantCacheEnabled;
  }

  @Override
  public RemoteSdkCredentials getRemoteSdkCredentials() {
    return getRemoteSdkCredentials(false);
  }

  @Override
  public RemoteSdkCredentials getRemoteSdkCredentials(boolean allowSynchronousInteraction) {
    Object credentials = myConnectionWrapper.getCredentials();
    return credentials instanceof RemoteCredentials ? myCredentialsTransformer.apply((RemoteCredentials)credentials) : null;
  }

  @Override
  public void produceRemoteSdkCredentials(Consumer<RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    produceRemoteSdkCredentials(false, remoteSdkCredentialsConsumer);
  }

  @Override
  public void produceRemoteSdkCredentials(boolean allowSynchronousInteraction, Consumer<RemoteSdkCredentials> remoteSdkCredentialsConsumer) {
    remoteSdkCredentialsConsumer.consume(getRemoteSdkCredentials(allowSynchronousInteraction));
  }

  @Override
  public Object getRemoteSdkDataKey() {
    return myConnectionWrapper.getId();
  }
}
