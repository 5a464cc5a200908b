// Stand-in for the host platform's com.intellij.util.NotNullFunction.
package com.intellij.util;

@FunctionalInterface
public interface NotNullFunction<Param, Result> extends NullableFunction<Param, Result> {
}
