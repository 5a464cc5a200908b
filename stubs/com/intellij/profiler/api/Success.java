// Stand-in for the profiler plug-in: com.intellij.profiler.api.Success.
package com.intellij.profiler.api;

public class Success {
}
