// Stand-in for the host platform's com.intellij.util.Function.
package com.intellij.util;

public class Function<T, U> {
}
