// Stand-in for the host platform's com.intellij.codeInsight.generation.IndentedCommenter.
package com.intellij.codeInsight.generation;

import com.intellij.lang.Commenter;

/** A commenter that says whether line comments go at the indent rather than at the line start. */
public interface IndentedCommenter extends Commenter {
  /** True or false to force it, null to follow the code style. */
  Boolean forceIndentedLineComment();
}
