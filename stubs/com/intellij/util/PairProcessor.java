// Stand-in for the host platform's com.intellij.util.PairProcessor.
package com.intellij.util;

@FunctionalInterface
public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
