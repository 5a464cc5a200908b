// Stand-in for the host platform's com.intellij.util.PairProcessor.
package com.intellij.util;

public class PairProcessor<T, U> {
}
