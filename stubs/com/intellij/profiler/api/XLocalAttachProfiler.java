// Stand-in for the profiler plug-in: com.intellij.profiler.api.XLocalAttachProfiler.
package com.intellij.profiler.api;

public interface XLocalAttachProfiler {
}
