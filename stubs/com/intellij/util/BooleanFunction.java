// Stand-in for the host platform's com.intellij.util.BooleanFunction.
package com.intellij.util;

public class BooleanFunction<T> {
}
