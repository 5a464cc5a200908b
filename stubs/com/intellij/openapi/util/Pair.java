// Stand-in for the host platform's com.intellij.openapi.util.Pair.
package com.intellij.openapi.util;

public interface Pair<T, U> {
}
