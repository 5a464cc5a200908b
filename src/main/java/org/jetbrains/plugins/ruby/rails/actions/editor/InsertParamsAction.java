/*
 * Types a params[:id] lookup at the caret and selects id so that typing replaces it; it is enabled
 * only inside a Rails application.
 */
package org.jetbrains.plugins.ruby.rails.actions.editor;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.actions.editor.RubyEditorAction;

/**
 * Inserts 'params[:id]' statement, and select 'id' for easy typing.
 */
public class InsertParamsAction extends RubyEditorAction {
  @Override
  public void execute(@NotNull Caret caret) {
    EditorModificationUtil.insertStringAtCaret(caret.getEditor(), "params[:id]");
    // select 'id'
    caret.moveCaretRelatively(-"id]".length(), 0, false, true);
    // Stepping back "id]".length() = 3 columns from the end of params[:id] puts the caret before
    // i, and moving 2 columns with selection selects exactly id.
    caret.moveCaretRelatively(2, 0, true, true);
  }

  @Override
  public String getId() {
    return "InsertParams";
  }

  @Nullable
  @Override
  public String[] getFileTypes() {
    return null;
  }

  @Override
  protected boolean isEnabled(Project project, Editor editor, PsiFile file) {
    if (!super.isEnabled(project, editor, file)) {
      return false;
    }
    // The superclass check runs first; then the file must be non-null and resolve to a Rails app.
    return file != null && RailsApp.fromPsiElement(file) != null;
  }
}
