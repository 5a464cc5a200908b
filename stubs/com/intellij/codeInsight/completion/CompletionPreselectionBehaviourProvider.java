// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionPreselectionBehaviourProvider.
package com.intellij.codeInsight.completion;

/** Says whether the first item of the completion list is selected. */
public abstract class CompletionPreselectionBehaviourProvider {
  public boolean shouldPreselectFirstSuggestion(CompletionParameters parameters) {
    return true;
  }
}
