// Stand-in for the host platform's com.intellij.codeInsight.completion.AddSpaceInsertHandler.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.HostCalls;
import com.intellij.codeInsight.lookup.LookupElement;

/** Puts a space after the inserted word, unless one is there, and moves the caret past it. */
public class AddSpaceInsertHandler implements InsertHandler<LookupElement> {
  public static final AddSpaceInsertHandler INSTANCE = new AddSpaceInsertHandler(false);

  private final boolean myTriggerAutoPopup;

  public AddSpaceInsertHandler(boolean triggerAutoPopup) {
    myTriggerAutoPopup = triggerAutoPopup;
  }

  @Override
  public void handleInsert(InsertionContext context, LookupElement item) {
    int tail = context.getTailOffset();
    String text = HostCalls.text(context.getDocument());
    if (tail >= text.length() || text.charAt(tail) != ' ') {
      HostCalls.insert(context.getDocument(), tail, " ");
    }
    context.setTailOffset(tail + 1);
    if (context.getEditor() != null) HostCalls.moveCaret(context.getEditor(), tail + 1);
  }

  public boolean isTriggerAutoPopup() {
    return myTriggerAutoPopup;
  }
}
