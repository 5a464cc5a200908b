// Stand-in for the profiler plug-in: com.intellij.profiler.model.NativeThread.
package com.intellij.profiler.model;

public class NativeThread {
}
