// Stand-in for the host platform's com.intellij.util.BooleanFunction.
package com.intellij.util;

@FunctionalInterface
public interface BooleanFunction<S> {
  boolean fun(S s);
}
