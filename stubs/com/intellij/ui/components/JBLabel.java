// Stand-in for the host platform's com.intellij.ui.components.JBLabel.
package com.intellij.ui.components;

import com.intellij.ui.AnchorableComponent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Dimension;

/** A label that can line up with an anchor component. */
public class JBLabel extends JLabel implements AnchorableComponent {
  private JComponent myAnchor;

  public JBLabel() {
  }

  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  public JBLabel(Icon image) {
    super(image);
  }

  public JBLabel(String text, Icon icon, int horizontalAlignment) {
    super(text, icon, horizontalAlignment);
  }

  @Override
  public JComponent getAnchor() {
    return myAnchor;
  }

  @Override
  public void setAnchor(JComponent anchor) {
    myAnchor = anchor == this ? null : anchor;
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return myAnchor == null ? size : new Dimension(Math.max(size.width, myAnchor.getPreferredSize().width), size.height);
  }

  @Override
  public Dimension getMinimumSize() {
    Dimension size = super.getMinimumSize();
    return myAnchor == null ? size : new Dimension(Math.max(size.width, myAnchor.getMinimumSize().width), size.height);
  }

  /** Sets the text as it is, with no HTML interpretation asked for. */
  public JBLabel setCopyable(boolean copyable) {
    return this;
  }

  public JBLabel setAllowAutoWrapping(boolean allow) {
    return this;
  }
}
