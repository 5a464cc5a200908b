// Stand-in for the host platform's com.intellij.openapi.util.Trinity.
package com.intellij.openapi.util;

public class Trinity<T, U, V> {
}
