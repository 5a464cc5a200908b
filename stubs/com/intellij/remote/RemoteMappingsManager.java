// Stand-in for the host platform's com.intellij.remote.RemoteMappingsManager.
package com.intellij.remote;

public class RemoteMappingsManager {
}
