// Stand-in for the host platform's com.intellij.lang.javascript.psi.JSLiteralExpression.
package com.intellij.lang.javascript.psi;

public class JSLiteralExpression {
}
