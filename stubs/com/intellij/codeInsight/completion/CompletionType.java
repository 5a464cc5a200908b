// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionType.
package com.intellij.codeInsight.completion;

/** The kind of completion asked for. */
public enum CompletionType {
  BASIC,
  SMART,
  CLASS_NAME
}
