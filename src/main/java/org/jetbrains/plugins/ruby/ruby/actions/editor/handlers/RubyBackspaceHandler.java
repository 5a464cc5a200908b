/*
 * Adds Ruby-specific backspace behaviour that runs before a character is deleted. Deleting the
 * space of an empty "# " comment start also takes the '#', when the registry flag is on. Deleting
 * an opening pair character also deletes its partner when that partner sits right after the caret.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor.handlers;

import com.intellij.codeInsight.editorActions.BackspaceHandlerDelegate;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;

public class RubyBackspaceHandler extends BackspaceHandlerDelegate implements RubyTokenTypes {
  /**
   * Registry key that turns the empty-comment removal on or off.
   */
  public static final String RUBY_AUTO_REMOVE_COMMENT_KEY = "ruby.auto.remove.comment";

  @Override
  public void beforeCharDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    if (!RubyLanguage.INSTANCE.is(file.getLanguage())) {
      return;
    }
    int caretPosition = editor.getCaretModel().getOffset();
    // With the caret at offset 0 there is no character before it to delete.
    if (caretPosition == 0) {
      return;
    }
    final Document document = editor.getDocument();
    CharSequence text = document.getCharsSequence();

    // c is the character before the caret, so this checks for a '#' immediately before that
    // whitespace.
    if (Character.isWhitespace(c) && caretPosition > 1 && text.charAt(caretPosition - 2) == '#') {
      if (Registry.is(RUBY_AUTO_REMOVE_COMMENT_KEY) && isInEmptyCommentStart(editor, caretPosition)) {
        // Only the whitespace is removed here, which leaves the '#' as the character the pending
        // backspace deletes.
        document.deleteString(caretPosition - 1, caretPosition);
        return;
      }
    }

    char correspondChar = TextUtil.getCorrespondingChar(c);
    // Character.MAX_VALUE means c has no paired character.
    if (correspondChar != Character.MAX_VALUE) {
      if (TextUtil.isCloseBrace(c)) {
        return;
      }
      // The length check keeps charAt in bounds at the end of the document; e.g. backspacing the
      // '(' in "(|)" also removes the ')'.
      if (caretPosition != text.length() && text.charAt(caretPosition) == correspondChar) {
        editor.getSelectionModel().setSelection(caretPosition, caretPosition + 1);
        EditorModificationUtil.deleteSelectedText(editor);
      }
    }
  }

  @Override
  public boolean charDeleted(char c, @NotNull PsiFile file, @NotNull Editor editor) {
    // Returns true only when the file's type is the Ruby file type.
    return RubyFileType.RUBY == file.getFileType();
  }

  private static boolean isInEmptyCommentStart(@NotNull Editor editor, int caretPosition) {
    // Only EditorEx exposes the highlighter needed to read the token type.
    if (!(editor instanceof EditorEx)) return false;

    final EditorHighlighter highlighter = ((EditorEx)editor).getHighlighter();
    HighlighterIterator iterator =
      highlighter instanceof LayeredLexerEditorHighlighter
      ? ((LayeredLexerEditorHighlighter)highlighter).createBaseIterator(caretPosition - 1)
      : highlighter.createIterator(caretPosition - 1);
    if (iterator.getTokenType() != TLINE_COMMENT) {
      return false;
    }
    CharSequence chars = iterator.getDocument().getCharsSequence().subSequence(iterator.getStart(), iterator.getEnd());
    // The comment token must hold '#' plus at least one more character. "#  " passes, "# x" fails,
    // and a lone "#" is rejected.
    if (chars.length() < 2) return false;
    return StringUtil.isEmptyOrSpaces(chars.subSequence(1, chars.length()));
  }

}
