// Stand-in for the profiler plug-in: com.intellij.profiler.api.Failure.
package com.intellij.profiler.api;

public class Failure {
}
