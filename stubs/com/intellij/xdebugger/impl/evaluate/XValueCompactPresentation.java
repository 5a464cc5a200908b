// Stand-in for the host platform's com.intellij.xdebugger.impl.evaluate.XValueCompactPresentation.
package com.intellij.xdebugger.impl.evaluate;

public interface XValueCompactPresentation {
}
