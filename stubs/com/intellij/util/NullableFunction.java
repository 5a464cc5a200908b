// Stand-in for the host platform's com.intellij.util.NullableFunction.
package com.intellij.util;

public class NullableFunction<T, U> {
}
