// Stand-in for the host platform's com.intellij.openapi.util.AtomicNotNullLazyValue.
package com.intellij.openapi.util;

public class AtomicNotNullLazyValue<T> {
}
