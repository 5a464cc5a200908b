// Stand-in for the host platform's com.intellij.ui.components.JBRadioButton.
package com.intellij.ui.components;

import com.intellij.ui.AnchorableComponent;

import javax.swing.JRadioButton;
import javax.swing.JComponent;
import java.awt.Dimension;

/** A RadioButton that can line up with an anchor component. */
public class JBRadioButton extends JRadioButton implements AnchorableComponent {
  private JComponent myAnchor;

  public JBRadioButton() {
  }

  public JBRadioButton(String text) {
    super(text);
  }

  public JBRadioButton(String text, boolean selected) {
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
