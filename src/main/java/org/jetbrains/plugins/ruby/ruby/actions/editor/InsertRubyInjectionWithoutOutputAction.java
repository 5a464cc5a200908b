/*
 * Editor action for RHTML files that inserts a tag without output, "<%  %>", at each caret and
 * leaves the caret inside it.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.EditorModificationUtil;

import org.jetbrains.annotations.NotNull;

public class InsertRubyInjectionWithoutOutputAction extends RubyEditorAction {
  @Override
  public void execute(final @NotNull Caret caret) {
    EditorModificationUtil.insertStringAtCaret(caret.getEditor(), "<%  %>");
    // After insertion the caret is at index 6, past "%>"; moving back three columns puts it at
    // index 3, between the two inner spaces.
    caret.moveCaretRelatively(-3, 0, false, true);
  }

  public String getId() {
    return "InsertRubyInjectionWithoutOutput";
  }

  @Override
  public String[] getFileTypes() {
    return new String[]{"RHTML"};
  }
}
