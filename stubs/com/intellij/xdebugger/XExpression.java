// Stand-in for the host platform's com.intellij.xdebugger.XExpression.
package com.intellij.xdebugger;

public class XExpression {
}
