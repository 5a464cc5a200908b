// Stand-in for the host platform's com.intellij.codeInsight.hint.QuestionAction.
package com.intellij.codeInsight.hint;

public interface QuestionAction {
}
