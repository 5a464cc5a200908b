// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueNode.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;

import javax.swing.Icon;

/** The debugger's tree node of a value, that the value presents itself in. */
public interface XValueNode {
  void setPresentation(Icon icon, XValuePresentation presentation, boolean hasChildren);

  void setPresentation(Icon icon, String type, String value, boolean hasChildren);

  void setFullValueEvaluator(XFullValueEvaluator fullValueEvaluator);

  boolean isObsolete();
}
