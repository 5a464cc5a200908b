// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.psi.JSLiteralExpression.
package com.intellij.lang.javascript.psi;

/** A JavaScript literal; a string literal's value is its text without the quotes. */
public interface JSLiteralExpression extends JSExpression {
  boolean isQuotedLiteral();

  default String getStringValue() {
    if (!isQuotedLiteral()) return null;
    String text = getText();
    return text.length() >= 2 ? text.substring(1, text.length() - 1) : "";
  }
}
