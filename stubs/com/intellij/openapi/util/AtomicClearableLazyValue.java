// Stand-in for the host platform's com.intellij.openapi.util.AtomicClearableLazyValue.
package com.intellij.openapi.util;

public class AtomicClearableLazyValue<T> {
}
