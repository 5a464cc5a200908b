// Stand-in for the host platform's com.intellij.codeInsight.daemon.GutterIconNavigationHandler.
package com.intellij.codeInsight.daemon;

public interface GutterIconNavigationHandler<T> {
}
