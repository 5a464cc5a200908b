// Stand-in for the host platform's com.intellij.util.QueryExecutor.
package com.intellij.util;

public interface QueryExecutor<T, U> {
}
