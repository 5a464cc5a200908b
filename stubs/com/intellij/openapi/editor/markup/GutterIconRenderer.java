// Stand-in for the host platform's com.intellij.openapi.editor.markup.GutterIconRenderer.
package com.intellij.openapi.editor.markup;

import javax.swing.Icon;

/** An icon shown in the editor's gutter. */
public abstract class GutterIconRenderer {
  public enum Alignment {LEFT, RIGHT, CENTER}

  public abstract Icon getIcon();

  public Alignment getAlignment() {
    return Alignment.CENTER;
  }

  @Override
  public abstract boolean equals(Object obj);

  @Override
  public abstract int hashCode();
}
