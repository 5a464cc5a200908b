// Stand-in for the host platform's com.intellij.util.CollectConsumer.
package com.intellij.util;

public class CollectConsumer<T> {
}
