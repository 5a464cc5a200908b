// Stand-in for the host platform's com.intellij.util.QueryFactory.
package com.intellij.util;

public class QueryFactory<T, U> {
}
