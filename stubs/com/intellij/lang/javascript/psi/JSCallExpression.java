// Stand-in for the host platform's com.intellij.lang.javascript.psi.JSCallExpression.
package com.intellij.lang.javascript.psi;

public class JSCallExpression {
}
