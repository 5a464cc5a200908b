// Stand-in for the host platform's com.intellij.ui.EditorTextComponent.
package com.intellij.ui;

/** A component that edits one text. */
public interface EditorTextComponent {
  String getText();

  void setText(String text);
}
