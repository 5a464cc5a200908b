// Stand-in for the host platform's com.intellij.remote.RemoteProcess.
package com.intellij.remote;

/** A process that runs on another machine. */
public abstract class RemoteProcess extends Process {
}
