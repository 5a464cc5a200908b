// Stand-in for the host platform's com.intellij.openapi.util.ModificationTracker.
package com.intellij.openapi.util;

public interface ModificationTracker {
}
