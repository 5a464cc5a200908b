// Stand-in for the host platform's com.intellij.openapi.util.NotNullLazyValue.
package com.intellij.openapi.util;

public class NotNullLazyValue<T> {
}
