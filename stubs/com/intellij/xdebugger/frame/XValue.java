// Stand-in for the host platform's com.intellij.xdebugger.frame.XValue.
package com.intellij.xdebugger.frame;

import com.intellij.util.ThreeState;

/** A value in the debugger: it presents itself in a node and may have children, a source and a modifier. */
public abstract class XValue extends XValueContainer {
  public abstract void computePresentation(XValueNode node, XValuePlace place);

  public String getEvaluationExpression() {
    return null;
  }

  public XValueModifier getModifier() {
    return null;
  }

  public void computeSourcePosition(XNavigatable navigatable) {
    navigatable.setSourcePosition(null);
  }

  /**
   * False in this stub; the platform's default returns true.
   */
  public boolean canNavigateToSource() {
    return false;
  }

  public boolean canNavigateToTypeSource() {
    return false;
  }

  public void computeTypeSourcePosition(XNavigatable navigatable) {
    navigatable.setSourcePosition(null);
  }

  /** Whether inline data was computed; the stand-in shows no inline data (null: not asked). */
  public ThreeState computeInlineDebuggerData(XInlineDebuggerDataCallback callback) {
    return null;
  }
}
