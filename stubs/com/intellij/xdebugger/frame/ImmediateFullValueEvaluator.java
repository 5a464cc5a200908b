// Stand-in for the host platform's com.intellij.xdebugger.frame.ImmediateFullValueEvaluator.
package com.intellij.xdebugger.frame;

public class ImmediateFullValueEvaluator {
}
