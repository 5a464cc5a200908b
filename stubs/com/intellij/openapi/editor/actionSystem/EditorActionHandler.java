// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.EditorActionHandler.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

/** Does an editor action, such as Enter or Backspace, at the caret. */
public abstract class EditorActionHandler {
  protected EditorActionHandler() {
  }

  /**
   * Ignored here; the platform runs the action once per caret.
   */
  protected EditorActionHandler(boolean runForEachCaret) {
  }

  public boolean isEnabled(Editor editor, DataContext dataContext) {
    return true;
  }

  public boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
    return isEnabled(editor, dataContext);
  }

  /** Subclasses override this (or the older execute(Editor, DataContext)) to do the action. */
  protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
    execute(editor, dataContext);
  }

  /** The older form: does nothing unless overridden. */
  public void execute(Editor editor, DataContext dataContext) {
  }

  public final void execute(Editor editor, Caret contextCaret, DataContext dataContext) {
    doExecute(editor, contextCaret != null ? contextCaret : editor.getCaretModel().getCurrentCaret(), dataContext);
  }
}
