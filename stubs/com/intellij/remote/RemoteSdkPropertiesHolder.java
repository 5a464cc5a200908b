// Stand-in for the host platform's com.intellij.remote.RemoteSdkPropertiesHolder.
package com.intellij.remote;

public class RemoteSdkPropertiesHolder {
}
