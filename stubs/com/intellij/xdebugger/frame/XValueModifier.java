// Stand-in for the host platform's com.intellij.xdebugger.frame.XValueModifier.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XExpression;

/** Changes a value in the debugged program. */
public abstract class XValueModifier {
  public interface XModificationCallback {
    void valueModified();

    void errorOccurred(String errorMessage);
  }

  public abstract void setValue(XExpression expression, XModificationCallback callback);
}
