// Stand-in for the profiler plug-in: com.intellij.profiler.model.ThreadInfo.
package com.intellij.profiler.model;

public class ThreadInfo {
}
