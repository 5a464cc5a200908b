// Stand-in for the host platform's com.intellij.remote.RemoteSdkAdditionalData.
package com.intellij.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.SdkAdditionalData;

/** The data of an interpreter that runs on another machine: its settings and the connection to it. */
public interface RemoteSdkAdditionalData<T extends RemoteSdkCredentials> extends RemoteSdkProperties, SdkAdditionalData {
  RemoteConnectionCredentialsWrapper connectionCredentials();

  CredentialsType<?> getRemoteConnectionType();

  T getRemoteSdkCredentials(Project project, boolean allowSynchronousInteraction) throws InterruptedException, ExecutionException;

  String getConnectionCredentialId();
}
