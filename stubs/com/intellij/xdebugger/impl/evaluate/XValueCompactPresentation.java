// Stand-in for the host platform's com.intellij.xdebugger.impl.evaluate.XValueCompactPresentation.
package com.intellij.xdebugger.impl.evaluate;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

/** A value presentation with a short form for inline display. */
public interface XValueCompactPresentation {
  void renderValue(XValuePresentation.XValueTextRenderer renderer, XValueNodeImpl node);
}
