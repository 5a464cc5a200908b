// Stand-in for the host platform's com.intellij.codeInsight.completion.AddSpaceInsertHandler.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

/** Puts a space after the inserted word, unless one is there, and moves the caret past it. */
public class AddSpaceInsertHandler implements InsertHandler<LookupElement> {
  public static final AddSpaceInsertHandler INSTANCE = new AddSpaceInsertHandler(false);

  private final boolean myTriggerAutoPopup;

  public AddSpaceInsertHandler(boolean triggerAutoPopup) {
    myTriggerAutoPopup = triggerAutoPopup;
  }

  /**
   * triggerAutoPopup is ignored; the platform reopens completion then.
   */
  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    int tail = context.getTailOffset();
    CharSequence text = context.getDocument().getCharsSequence();
    if (tail >= text.length() || text.charAt(tail) != ' ') {
      context.getDocument().insertString(tail, " ");
    }
    context.setTailOffset(tail + 1);
    if (context.getEditor() != null) context.getEditor().getCaretModel().moveToOffset(tail + 1);
  }
}
