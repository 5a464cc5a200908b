// Stand-in for the host platform's com.intellij.openapi.util.NullableComputable.
package com.intellij.openapi.util;

@FunctionalInterface
public interface NullableComputable<T> extends Computable<T> {
}
