// Stand-in for the host platform's com.intellij.remote.CredentialsType.
package com.intellij.remote;

public class CredentialsType<T> {
}
