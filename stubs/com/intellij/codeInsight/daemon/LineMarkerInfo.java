// Stand-in for the host platform's com.intellij.codeInsight.daemon.LineMarkerInfo.
package com.intellij.codeInsight.daemon;

public class LineMarkerInfo<T> {
}
