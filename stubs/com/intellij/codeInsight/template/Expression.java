// Stand-in for the host platform's com.intellij.codeInsight.template.Expression.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;

/** The value of a template variable. */
public abstract class Expression {
  /** The text the variable takes when the template expands. */
  public abstract String calculateText();

  /**
   * Takes no ExpressionContext, unlike the platform's version.
   */
  public LookupElement[] calculateLookupItems() {
    return LookupElement.EMPTY_ARRAY;
  }
}
