// Stand-in for the host platform's com.intellij.util.PairFunction.
package com.intellij.util;

@FunctionalInterface
public interface PairFunction<Arg1, Arg2, Result> {
  Result fun(Arg1 t, Arg2 v);
}
