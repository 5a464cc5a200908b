// Stand-in for the host platform's com.intellij.ui.components.JBLabel.
package com.intellij.ui.components;

import com.intellij.ui.AnchorableComponent;

import com.intellij.util.ui.UIUtil;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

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

  /** Sizes the font for the style: small and mini styles use smaller type. */
  public void setComponentStyle(UIUtil.ComponentStyle style) {
    Font font = getFont();
    if (font == null) return;
    float size = switch (style) {
      case LARGE -> 14f;
      case REGULAR -> 12f;
      case SMALL -> 11f;
      case MINI -> 9f;
    };
    setFont(font.deriveFont(size));
  }

  /** Shows the text in the normal foreground, or in a lighter gray. */
  public void setFontColor(UIUtil.FontColor color) {
    setForeground(color == UIUtil.FontColor.BRIGHTER ? Color.GRAY : null);
  }

  /** Sets the text as it is, with no HTML interpretation asked for. */
  public JBLabel setCopyable(boolean copyable) {
    // Ignored in this stub; the platform lets the label's text be selected and copied.
    return this;
  }

  /**
   * Ignored in this stub, unlike the platform.
   */
  public JBLabel setAllowAutoWrapping(boolean allow) {
    return this;
  }
}
