// Stand-in for the profiler framework's com.intellij.profiler.ui.flamechart.ColorType.
package com.intellij.profiler.ui.flamechart;

/** The colours of a flame chart node, by state. */
public enum ColorType {
  FOREGROUND, FOREGROUND_HOVER, FOREGROUND_INACTIVE, FOREGROUND_HOVER_INACTIVE,
  BACKGROUND, BACKGROUND_HOVER, BACKGROUND_INACTIVE, BACKGROUND_HOVER_INACTIVE,
  SEARCH_OK, SEARCH_OK_HOVER, SEARCH_OK_INACTIVE, SEARCH_OK_HOVER_INACTIVE,
  SEARCH_FAIL, SEARCH_FAIL_HOVER, SEARCH_FAIL_INACTIVE, SEARCH_FAIL_HOVER_INACTIVE
}
