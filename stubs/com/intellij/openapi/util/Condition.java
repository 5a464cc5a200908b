// Stand-in for the host platform's com.intellij.openapi.util.Condition.
package com.intellij.openapi.util;

public interface Condition<T> {
}
