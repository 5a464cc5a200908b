// Stand-in for the host platform's com.intellij.util.PairConsumer.
package com.intellij.util;

public class PairConsumer<T, U> {
}
