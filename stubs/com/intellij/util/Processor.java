// Stand-in for the host platform's com.intellij.util.Processor.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
