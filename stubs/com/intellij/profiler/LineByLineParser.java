// Stand-in for the profiler framework's com.intellij.profiler.LineByLineParser.
package com.intellij.profiler;

/** A profiler output reader fed one line at a time. */
public abstract class LineByLineParser {
  public abstract void consumeLine(String line);
}
