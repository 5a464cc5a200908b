// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.EditorWriteActionHandler.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

/** An editor action that changes the text, run in a write action. */
public abstract class EditorWriteActionHandler extends EditorActionHandler {
  @Override
  protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
    // No writability check here, unlike the platform.
    ApplicationManager.getApplication().runWriteAction(() -> executeWriteAction(editor, caret, dataContext));
  }

  public abstract void executeWriteAction(Editor editor, Caret caret, DataContext dataContext);
}
