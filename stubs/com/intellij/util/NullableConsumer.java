// Stand-in for the host platform's com.intellij.util.NullableConsumer.
package com.intellij.util;

@FunctionalInterface
public interface NullableConsumer<T> extends Consumer<T> {
}
