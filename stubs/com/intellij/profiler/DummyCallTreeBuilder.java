// Stand-in for the profiler plug-in: com.intellij.profiler.DummyCallTreeBuilder.
package com.intellij.profiler;

public class DummyCallTreeBuilder<T> {
}
