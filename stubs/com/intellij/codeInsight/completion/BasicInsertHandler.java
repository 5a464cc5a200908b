// Stand-in for the host platform's com.intellij.codeInsight.completion.BasicInsertHandler.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

/** Leaves the inserted lookup string as it is. */
public class BasicInsertHandler<T extends LookupElement> implements InsertHandler<T> {
  @Override
  public void handleInsert(InsertionContext context, T item) {
  }
}
