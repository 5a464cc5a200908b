// Stand-in for the profiler plug-in: com.intellij.profiler.api.AttachFailedException.
package com.intellij.profiler.api;

public class AttachFailedException {
}
