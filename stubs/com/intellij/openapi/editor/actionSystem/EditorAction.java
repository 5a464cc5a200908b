// Stand-in for the host platform's com.intellij.openapi.editor.actionSystem.EditorAction.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;

/** An action on the editor of the event, done by its handler. */
public abstract class EditorAction extends AnAction {
  private EditorActionHandler myHandler;

  protected EditorAction(EditorActionHandler defaultHandler) {
    myHandler = defaultHandler;
  }

  public final EditorActionHandler getHandler() {
    return myHandler;
  }

  public final EditorActionHandler setupHandler(EditorActionHandler newHandler) {
    EditorActionHandler old = myHandler;
    myHandler = newHandler;
    return old;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    // Runs the handler directly, not inside an undoable command as the platform does.
    if (editor != null) myHandler.execute(editor, null, e.getDataContext());
  }

  public void update(Editor editor, Presentation presentation, DataContext dataContext) {
    presentation.setEnabled(myHandler.isEnabled(editor, null, dataContext));
  }

  @Override
  public void update(AnActionEvent e) {
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    if (editor == null) {
      e.getPresentation().setEnabled(false);
      return;
    }
    update(editor, e.getPresentation(), e.getDataContext());
  }
}
