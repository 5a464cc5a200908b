// Stand-in for the host platform's com.intellij.xdebugger.stepping.XSmartStepIntoVariant.
package com.intellij.xdebugger.stepping;

import com.intellij.openapi.util.TextRange;

import javax.swing.Icon;

/** One call on the current line that a smart step can go into. */
public abstract class XSmartStepIntoVariant {
  public Icon getIcon() {
    return null;
  }

  public abstract String getText();

  public TextRange getHighlightRange() {
    return null;
  }
}
