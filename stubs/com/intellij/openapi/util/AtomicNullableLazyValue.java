// Stand-in for the host platform's com.intellij.openapi.util.AtomicNullableLazyValue.
package com.intellij.openapi.util;

public class AtomicNullableLazyValue<T> {
}
