// Stand-in for the host platform's com.intellij.remote.RemoteFile.
package com.intellij.remote;

public class RemoteFile {
}
