// Stand-in for the host platform's com.intellij.ui.components.JBCheckBox.
package com.intellij.ui.components;

import com.intellij.ui.AnchorableComponent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import java.awt.Dimension;

/** A CheckBox that can line up with an anchor component. */
public class JBCheckBox extends JCheckBox implements AnchorableComponent {
  private JComponent myAnchor;

  public JBCheckBox() {
  }

  public JBCheckBox(String text) {
    super(text);
  }

  public JBCheckBox(String text, boolean selected) {
    super(text, selected);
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
}
