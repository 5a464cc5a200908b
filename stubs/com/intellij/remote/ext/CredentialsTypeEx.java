// Stand-in for the host platform's com.intellij.remote.ext.CredentialsTypeEx.
package com.intellij.remote.ext;

import com.intellij.remote.CredentialsType;

/** A connection type added by a plug-in (registered as com.intellij.remote.credentialsType). */
public abstract class CredentialsTypeEx<T> extends CredentialsType<T> {
  protected CredentialsTypeEx(String name, String prefix) {
    super(name, prefix);
  }
}
