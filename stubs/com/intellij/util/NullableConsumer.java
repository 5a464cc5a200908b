// Stand-in for the host platform's com.intellij.util.NullableConsumer.
package com.intellij.util;

public class NullableConsumer<T> {
}
