// Stand-in for the host platform's com.intellij.codeInsight.daemon.LineMarkerProvider.
package com.intellij.codeInsight.daemon;

public interface LineMarkerProvider {
}
