// Stand-in for the host platform's com.intellij.ui.AnchorableComponent.
package com.intellij.ui;

import javax.swing.JComponent;

/** A component that takes at least the preferred width of its anchor, so that columns of labels line up. */
public interface AnchorableComponent {
  JComponent getAnchor();

  void setAnchor(JComponent anchor);
}
