// Stand-in for the host platform's com.intellij.ui.PanelWithAnchor.
package com.intellij.ui;

import javax.swing.JComponent;

/** A panel whose labels line up with an anchor component's width. */
public interface PanelWithAnchor {
  JComponent getAnchor();

  void setAnchor(JComponent anchor);
}
