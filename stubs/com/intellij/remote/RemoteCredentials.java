// Stand-in for the host platform's com.intellij.remote.RemoteCredentials.
package com.intellij.remote;

public class RemoteCredentials {
}
