// Stand-in for the JavaScript plug-in's com.intellij.lang.javascript.psi.JSCallExpression.
package com.intellij.lang.javascript.psi;

/** A JavaScript call: the callee and the arguments. */
public interface JSCallExpression extends JSExpression {
  JSExpression getMethodExpression();

  JSExpression[] getArguments();
}
