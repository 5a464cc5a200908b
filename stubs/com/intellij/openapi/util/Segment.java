// Stand-in for the host platform's com.intellij.openapi.util.Segment.
package com.intellij.openapi.util;

/** A range of offsets in a text. */
public interface Segment {
  int getStartOffset();

  int getEndOffset();
}
