// Stand-in for the host platform's com.intellij.openapi.util.EmptyRunnable.
package com.intellij.openapi.util;

public class EmptyRunnable {
}
