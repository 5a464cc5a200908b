// Stand-in for the host platform's com.intellij.util.Processor.
package com.intellij.util;

public interface Processor<T> {
}
