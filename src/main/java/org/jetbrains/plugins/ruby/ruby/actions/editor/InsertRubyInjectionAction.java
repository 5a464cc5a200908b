/*
 * Editor action for RHTML files that inserts an output tag "<%=  %>" at each caret and leaves the
 * caret inside it.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.EditorModificationUtil;

import org.jetbrains.annotations.NotNull;

public class InsertRubyInjectionAction extends RubyEditorAction {
  @Override
  public void execute(final @NotNull Caret caret) {
    EditorModificationUtil.insertStringAtCaret(caret.getEditor(), "<%=  %>");
    // After insertion the caret is at index 7, past "%>"; moving back three columns puts it at
    // index 4, between the two inner spaces.
    caret.moveCaretRelatively(-3, 0, false, true);
  }

  public String getId() {
    return "InsertRubyInjection";
  }

  @Override
  public String[] getFileTypes() {
    return new String[]{"RHTML"};
  }
}
