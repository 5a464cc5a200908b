// Stand-in for the profiler plug-in: com.intellij.profiler.api.AttachableTargetProcess.
package com.intellij.profiler.api;

public interface AttachableTargetProcess {
}
