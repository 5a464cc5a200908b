// Stand-in for the host platform's com.intellij.openapi.util.Key.
package com.intellij.openapi.util;

public class Key<T> {
}
