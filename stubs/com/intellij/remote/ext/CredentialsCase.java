// Stand-in for the host platform's com.intellij.remote.ext.CredentialsCase.
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;

/** What to do with credentials of one connection type. */
public interface CredentialsCase<T> {
  CredentialsType<T> getType();

  void process(T credentials);
}
