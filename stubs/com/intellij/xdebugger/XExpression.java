// Stand-in for the host platform's com.intellij.xdebugger.XExpression.
package com.intellij.xdebugger;

/** An expression typed for the debugger: a condition, a log expression, a watch. */
public interface XExpression {
  String getExpression();

  default String getCustomInfo() {
    return null;
  }
}
