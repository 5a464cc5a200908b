// Stand-in for the host platform's com.intellij.remote.RemoteProcess.
package com.intellij.remote;

public class RemoteProcess {
}
