// Stand-in for the host platform's com.intellij.openapi.util.NotNullLazyKey.
package com.intellij.openapi.util;

public class NotNullLazyKey<T, U> {
}
