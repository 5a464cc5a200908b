// Stand-in for the host platform's com.intellij.openapi.util.SimpleModificationTracker.
package com.intellij.openapi.util;

public class SimpleModificationTracker {
}
