// Stand-in for the profiler plug-in: com.intellij.profiler.api.XLocalAttachProfilerProvider.
package com.intellij.profiler.api;

public interface XLocalAttachProfilerProvider {
}
