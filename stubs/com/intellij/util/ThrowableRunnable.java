// Stand-in for the host platform's com.intellij.util.ThrowableRunnable.
package com.intellij.util;

public class ThrowableRunnable<T> {
}
