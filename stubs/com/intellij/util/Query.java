// Stand-in for the host platform's com.intellij.util.Query.
package com.intellij.util;

public class Query<T> {
}
