// Stand-in for the host platform's com.intellij.remote.RemoteProcessUtil.
package com.intellij.remote;

public class RemoteProcessUtil {
}
