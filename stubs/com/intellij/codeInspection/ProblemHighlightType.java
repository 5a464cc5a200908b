// Stand-in for the host platform's com.intellij.codeInspection.ProblemHighlightType.
package com.intellij.codeInspection;

/** How a problem is shown in the editor. */
public enum ProblemHighlightType {
  GENERIC_ERROR_OR_WARNING,
  LIKE_UNKNOWN_SYMBOL,
  LIKE_DEPRECATED,
  LIKE_MARKED_FOR_REMOVAL,
  LIKE_UNUSED_SYMBOL,
  ERROR,
  GENERIC_ERROR,
  WARNING,
  WEAK_WARNING,
  INFORMATION,
  INFO,
  POSSIBLE_PROBLEM
}
