// Stand-in for the host platform's com.intellij.uiDesigner.core.Spacer.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;
import java.awt.Dimension;

/** An empty component that takes the space its grid cell is given. */
public class Spacer extends JComponent {
  @Override
  public Dimension getMinimumSize() {
    return new Dimension(0, 0);
  }

  @Override
  public Dimension getPreferredSize() {
    return new Dimension(0, 0);
  }
}
