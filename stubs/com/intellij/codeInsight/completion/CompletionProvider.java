// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionProvider.
package com.intellij.codeInsight.completion;

import com.intellij.util.ProcessingContext;

/** Adds lookup elements for a place that a contributor's pattern accepted. */
public abstract class CompletionProvider<V extends CompletionParameters> {
  protected abstract void addCompletions(V parameters, ProcessingContext context, CompletionResultSet result);

  public final void addCompletionVariants(V parameters, ProcessingContext context, CompletionResultSet result) {
    addCompletions(parameters, context, result);
  }
}
