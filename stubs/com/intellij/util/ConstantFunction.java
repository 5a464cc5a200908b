// Stand-in for the host platform's com.intellij.util.ConstantFunction.
package com.intellij.util;

public class ConstantFunction<T, U> {
}
