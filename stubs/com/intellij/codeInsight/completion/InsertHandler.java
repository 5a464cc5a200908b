// Stand-in for the host platform's com.intellij.codeInsight.completion.InsertHandler.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

/** Finishes the insertion of a chosen lookup element. */
public interface InsertHandler<T extends LookupElement> {
  void handleInsert(InsertionContext context, T item);
}
