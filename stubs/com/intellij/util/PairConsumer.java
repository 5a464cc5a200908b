// Stand-in for the host platform's com.intellij.util.PairConsumer.
package com.intellij.util;

@FunctionalInterface
public interface PairConsumer<T, U> extends java.util.function.BiConsumer<T, U> {
  void consume(T t, U u);

  @Override
  default void accept(T t, U u) {
    consume(t, u);
  }
}
