// Stand-in for the host platform's com.intellij.codeInsight.hint.QuestionAction.
package com.intellij.codeInsight.hint;

/** The action a question hint runs when the user accepts it. */
public interface QuestionAction {
  boolean execute();
}
