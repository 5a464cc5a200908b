// Stand-in for the host platform's com.intellij.util.PairFunction.
package com.intellij.util;

public class PairFunction<T, U, V> {
}
