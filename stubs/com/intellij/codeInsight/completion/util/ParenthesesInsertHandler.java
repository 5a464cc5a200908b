// Stand-in for the host platform's com.intellij.codeInsight.completion.util.ParenthesesInsertHandler.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

/** Puts "()" after the inserted name, with the caret inside or after them. */
public abstract class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  protected abstract boolean placeCaretInsideParentheses(InsertionContext context, T item);

  @Override
  public void handleInsert(InsertionContext context, T item) {
    // Always inserts plain "()" here. The host handler can add spaces, as its constructor flags
    // say.
    int tail = context.getTailOffset();
    CharSequence text = context.getDocument().getCharsSequence();
    boolean present = tail < text.length() && text.charAt(tail) == '(';
    if (!present) context.getDocument().insertString(tail, "()");
    int caret = placeCaretInsideParentheses(context, item) ? tail + 1 : tail + 2;
    context.setTailOffset(tail + 2);
    if (context.getEditor() != null) context.getEditor().getCaretModel().moveToOffset(caret);
  }

  /** For a call that takes arguments: the caret goes inside the parentheses. */
  public static final ParenthesesInsertHandler<LookupElement> WITH_PARAMETERS = new ParenthesesInsertHandler<>() {
    @Override
    protected boolean placeCaretInsideParentheses(InsertionContext context, LookupElement item) {
      return true;
    }
  };
}
