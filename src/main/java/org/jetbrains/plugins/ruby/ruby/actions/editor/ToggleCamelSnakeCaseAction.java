/*
 * Toggles the text selected at a caret between underscore case and camel case, replaces it in
 * place, and re-selects the result.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.EditorModificationUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class ToggleCamelSnakeCaseAction extends RubyEditorAction {
  public ToggleCamelSnakeCaseAction() {
    // Lets the action run while a modal dialog is open.
    setEnabledInModalContext(true);
  }

  @Override
  public void execute(@NotNull Caret caret) {
    // Without a selection there is nothing to convert, so the caret is left untouched.
    if (!caret.hasSelection()) {
      return;
    }
    final String text = caret.getSelectedText();
    // The start is captured before the edit, because replacing the text changes the caret's
    // selection.
    final int start = caret.getSelectionStart();
    // Underscored text becomes camel case, and any other text is converted to underscore case.
    final String changedText = NamingConventions.isInUnderscoredCaseExt(text)
                               ? NamingConventions.toCamelCase(text)
                               : NamingConventions.toUnderscoreCase(text);
    EditorModificationUtil.insertStringAtCaret(caret.getEditor(), changedText, true, true);
    // The new text can differ in length, e.g. "foo_bar" (7) becomes "fooBar" (6), so the selection
    // spans start to start + 6.
    caret.setSelection(start, start + changedText.length());
  }

  @Override
  public String getId() {
    return "toggle_camel_snake_case";
  }

  @Override
  public String[] getFileTypes() {
    return null;
  }
}
