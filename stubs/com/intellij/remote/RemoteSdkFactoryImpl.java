// Stand-in for the host platform's com.intellij.remote.RemoteSdkFactoryImpl.
package com.intellij.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;

/** Makes an SDK of a remote interpreter from the interpreter's data. */
public abstract class RemoteSdkFactoryImpl<T> {
  /** The SDK of the data; a null name asks for the default name. */
  public abstract Sdk createRemoteSdk(Project project, T data, String sdkName, Collection<Sdk> existingSdks) throws RemoteSdkException;

  /** The name an SDK of the data gets when none is given. */
  public abstract String getDefaultName(T data);
}
