// Stand-in for the host platform's com.intellij.codeInsight.template.impl.ConstantNode.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.template.Expression;

/** A variable value that is a constant text, with optional choices. */
public class ConstantNode extends Expression {
  private final String myValue;
  private final LookupElement[] myLookupItems;

  public ConstantNode(String value) {
    this(value, LookupElement.EMPTY_ARRAY);
  }

  private ConstantNode(String value, LookupElement[] items) {
    myValue = value;
    myLookupItems = items;
  }

  @Override
  public String calculateText() {
    return myValue;
  }

  /**
   * Always empty in this stub; the platform fills it through withLookupItems.
   */
  @Override
  public LookupElement[] calculateLookupItems() {
    return myLookupItems;
  }
}
