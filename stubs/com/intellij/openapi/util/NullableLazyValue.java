// Stand-in for the host platform's com.intellij.openapi.util.NullableLazyValue.
package com.intellij.openapi.util;

public class NullableLazyValue<T> {
}
