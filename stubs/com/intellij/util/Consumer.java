// Stand-in for the host platform's com.intellij.util.Consumer.
package com.intellij.util;

public class Consumer<T> {
}
