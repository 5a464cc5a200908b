// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.TypedActionHandler.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;

/** Handles a character typed in an editor. */
@FunctionalInterface
public interface TypedActionHandler {
  void execute(Editor editor, char charTyped, DataContext dataContext);
}
