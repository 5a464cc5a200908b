// Stand-in for the host platform's com.intellij.remote.ColoredRemoteProcessHandler.
package com.intellij.remote;

public class ColoredRemoteProcessHandler<T> {
}
