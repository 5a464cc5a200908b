// Stand-in for the host platform's com.intellij.codeInsight.completion.util.ParenthesesInsertHandler.
package com.intellij.codeInsight.completion.util;

import com.intellij.codeInsight.HostCalls;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;

/** Puts "()" after the inserted name, with the caret inside or after them. */
public abstract class ParenthesesInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  protected abstract boolean placeCaretInsideParentheses(InsertionContext context, T item);

  @Override
  public void handleInsert(InsertionContext context, T item) {
    int tail = context.getTailOffset();
    String text = HostCalls.text(context.getDocument());
    boolean present = tail < text.length() && text.charAt(tail) == '(';
    if (!present) HostCalls.insert(context.getDocument(), tail, "()");
    int caret = placeCaretInsideParentheses(context, item) ? tail + 1 : tail + 2;
    context.setTailOffset(tail + 2);
    if (context.getEditor() != null) HostCalls.moveCaret(context.getEditor(), caret);
  }
}
