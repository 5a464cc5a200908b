package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;

import org.jetbrains.annotations.NotNull;

/**
 * The selection of an editor, seen as the typed handlers need it: its bounds and text, and
 * replacing it with new text (the caret goes after the inserted text).
 */
public class RubyEditorWrapper {
  @NotNull
  private final Editor myEditor;

  public RubyEditorWrapper(@NotNull Editor editor) {
    myEditor = editor;
  }

  public int selectionStart() {
    return myEditor.getSelectionModel().getSelectionStart();
  }

  public int selectionEnd() {
    return myEditor.getSelectionModel().getSelectionEnd();
  }

  @NotNull
  public String getSelection() {
    String text = myEditor.getSelectionModel().getSelectedText();
    // No selection gives an empty string, never null.
    return text != null ? text : "";
  }

  /**
   * Replaces the selected text (or inserts at the caret when nothing is selected).
   */
  public void insertText(@NotNull String text) {
    SelectionModel selection = myEditor.getSelectionModel();
    int start = selection.getSelectionStart();
    int end = selection.getSelectionEnd();
    // Start and end are read before the replace, which moves the selection.
    myEditor.getDocument().replaceString(start, end, text);
    selection.removeSelection();
    // Replacing a selection at 10..15 with "abc" puts the caret at 13.
    myEditor.getCaretModel().moveToOffset(start + text.length());
  }
}
