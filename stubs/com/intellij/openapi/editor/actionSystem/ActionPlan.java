// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.ActionPlan.
package com.intellij.openapi.editor.actionSystem;

/** What a typed character is going to do to the text, before it is done. */
public interface ActionPlan {
  CharSequence getText();

  void replace(int begin, int end, String s);

  int getCaretOffset();

  void setCaretOffset(int offset);
}
