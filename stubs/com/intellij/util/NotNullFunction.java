// Stand-in for the host platform's com.intellij.util.NotNullFunction.
package com.intellij.util;

public class NotNullFunction<T, U> {
}
