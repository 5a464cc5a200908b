// Stand-in for the profiler plug-in: com.intellij.profiler.api.CopyFileDumpWriter.
package com.intellij.profiler.api;

public class CopyFileDumpWriter {
}
