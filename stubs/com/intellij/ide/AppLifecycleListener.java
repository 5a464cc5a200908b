// Stand-in for the host platform's com.intellij.ide.AppLifecycleListener.
package com.intellij.ide;

public class AppLifecycleListener {
}
