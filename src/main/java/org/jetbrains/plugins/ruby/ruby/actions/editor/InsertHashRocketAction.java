/*
 * Editor action that inserts the text " => ", with a space on each side, at every caret.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.EditorModificationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InsertHashRocketAction extends RubyEditorAction {
  @Override
  public void execute(final @NotNull Caret caret) {
    EditorModificationUtil.insertStringAtCaret(caret.getEditor(), " => ");
  }

  public String getId() {
    return "InsertHashRocket";
  }

  @Override
  public String @Nullable [] getFileTypes() {
    // Null makes RubyEditorAction.isEnabled fall back to Ruby files, or to having no file at all.
    return null;
  }
}
