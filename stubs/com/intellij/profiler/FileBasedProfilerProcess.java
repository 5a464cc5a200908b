// Stand-in for the profiler plug-in: com.intellij.profiler.FileBasedProfilerProcess.
package com.intellij.profiler;

public class FileBasedProfilerProcess<T> {
}
