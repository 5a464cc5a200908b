// Stand-in for the host platform's com.intellij.openapi.util.LowMemoryWatcher.
package com.intellij.openapi.util;

public class LowMemoryWatcher {
}
