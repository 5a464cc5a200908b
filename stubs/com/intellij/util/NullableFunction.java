// Stand-in for the host platform's com.intellij.util.NullableFunction.
package com.intellij.util;

@FunctionalInterface
public interface NullableFunction<Param, Result> extends Function<Param, Result> {
}
