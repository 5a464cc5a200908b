// Stand-in for the profiler plug-in: com.intellij.profiler.api.AttachCanceledException.
package com.intellij.profiler.api;

public class AttachCanceledException {
}
