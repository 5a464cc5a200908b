// Stand-in for the host platform's com.intellij.codeInsight.template.impl.TextExpression.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;

/** A variable value that is a fixed text. */
public class TextExpression extends Expression {
  private final String myText;

  public TextExpression(String text) {
    myText = text;
  }

  @Override
  public String calculateText() {
    return myText;
  }
}
