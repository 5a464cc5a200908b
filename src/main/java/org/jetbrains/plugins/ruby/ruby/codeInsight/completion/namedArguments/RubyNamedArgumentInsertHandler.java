/*
 * Finishes a named-argument proposal by making sure the inserted name is followed by a colon and a
 * space, reusing either character when it is already there. It then leaves the caret two
 * characters past the name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion.namedArguments;

import com.intellij.codeInsight.completion.BasicInsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;

public class RubyNamedArgumentInsertHandler extends BasicInsertHandler<RubyLookupElement> {
  public static final RubyNamedArgumentInsertHandler INSTANCE = new RubyNamedArgumentInsertHandler();

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull RubyLookupElement item) {
    Editor editor = context.getEditor();
    Document document = editor.getDocument();

    final int initialCaretOffset = context.getTailOffset();
    int iterationOffset = initialCaretOffset;
    final CharSequence text = editor.getDocument().getCharsSequence();
    String additionalText = "";
    boolean documentChangeNeeded = false;
    int additionalTextInsertOffset = initialCaretOffset;
    // A missing colon goes at the tail, and the space check then looks at that same tail
    // character; an existing colon is skipped instead. So foo|x becomes foo: |x, foo| x gets only
    // the colon, and foo:x gets a space after the colon.
    if (checkIfInsertCharNeeded(text, iterationOffset, ':')) {
      additionalText += ':';
      additionalTextInsertOffset = iterationOffset;
      documentChangeNeeded = true;
    }
    else {
      iterationOffset++;
    }
    if (checkIfInsertCharNeeded(text, iterationOffset, ' ')) {
      additionalText += ' ';
      if (!documentChangeNeeded) {
        additionalTextInsertOffset = iterationOffset;
      }
      documentChangeNeeded = true;
    }


    if (documentChangeNeeded) {
      document.insertString(additionalTextInsertOffset, additionalText);
      // Committing keeps the PSI in step with the edited text.
      context.commitDocument();
    }
    // Tail plus two lands after the colon and space, whether they were inserted or already
    // present.
    editor.getCaretModel().moveToOffset(initialCaretOffset + 2);
  }

  private static boolean checkIfInsertCharNeeded(@NotNull CharSequence text, int offset, char c) {
    // The end of the text counts as a missing character.
    return offset >= text.length() || text.charAt(offset) != c;
  }
}
