// Stand-in for the host platform's com.intellij.openapi.editor.VisualPosition.
package com.intellij.openapi.editor;

/** A line and column on screen. */
public class VisualPosition {
  public final int line;
  public final int column;

  /**
   * Unlike the platform class, no leansRight flag is kept.
   */
  public VisualPosition(int line, int column) {
    this.line = line;
    this.column = column;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof VisualPosition && ((VisualPosition)o).line == line && ((VisualPosition)o).column == column;
  }

  @Override
  public int hashCode() {
    return line * 31 + column;
  }

  @Override
  public String toString() {
    return "VisualPosition: (" + line + ", " + column + ")";
  }
}
