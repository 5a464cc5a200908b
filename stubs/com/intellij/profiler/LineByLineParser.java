// Stand-in for the profiler plug-in: com.intellij.profiler.LineByLineParser.
package com.intellij.profiler;

public class LineByLineParser {
}
