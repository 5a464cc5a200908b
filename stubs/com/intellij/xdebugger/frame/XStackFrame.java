// Stand-in for the host platform's com.intellij.xdebugger.frame.XStackFrame.
package com.intellij.xdebugger.frame;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator;

/** A frame of a paused thread's stack: its place in the code, its variables, its evaluator. */
public abstract class XStackFrame extends XValueContainer {
  public Object getEqualityObject() {
    return null;
  }

  public XDebuggerEvaluator getEvaluator() {
    return null;
  }

  public XSourcePosition getSourcePosition() {
    return null;
  }

  /**
   * Empty in this stub; the platform's shows the frame's file and line.
   */
  public void customizePresentation(ColoredTextContainer component) {
  }

  @Override
  public String toString() {
    XSourcePosition position = getSourcePosition();
    return position == null ? super.toString() : position.getFile() + ":" + (position.getLine() + 1);
  }
}
