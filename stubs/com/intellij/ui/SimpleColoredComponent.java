// Stand-in for the host platform's com.intellij.ui.SimpleColoredComponent.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

/** A component that paints an icon and a row of text fragments, each in its own style and color. */
public class SimpleColoredComponent extends JComponent implements ColoredTextContainer {
  private final List<String> myFragments = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
  private final List<Object> myTags = new ArrayList<>();
  private Icon myIcon;
  private int myIconTextGap = 2;
  private int myTextAlign = SwingConstants.LEFT;
  private Insets myIpad = new Insets(1, 2, 1, 2);

  public SimpleColoredComponent() {
    setOpaque(true);
  }

  public final void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  @Override
  public final void append(String fragment, SimpleTextAttributes attributes) {
    append(fragment, attributes, null);
  }

  @Override
  public void append(String fragment, SimpleTextAttributes attributes, Object tag) {
    if (fragment == null) return;
    myFragments.add(fragment);
    myAttributes.add(attributes == null ? SimpleTextAttributes.REGULAR_ATTRIBUTES : attributes);
    myTags.add(tag);
    revalidate();
    repaint();
  }

  /**
   * The main-text flag is ignored in this stub, and the fragment is appended like any other; the
   * platform component records where the main text ends.
   */
  public void append(String fragment, SimpleTextAttributes attributes, boolean isMainText) {
    append(fragment, attributes);
  }

  public void clear() {
    myFragments.clear();
    myAttributes.clear();
    myTags.clear();
    myIcon = null;
    revalidate();
    repaint();
  }

  @Override
  public void setIcon(Icon icon) {
    myIcon = icon;
    revalidate();
    repaint();
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIconTextGap(int gap) {
    myIconTextGap = gap;
  }

  public void setTextAlign(int align) {
    myTextAlign = align;
  }

  public void setIpad(Insets ipad) {
    myIpad = ipad;
  }

  @Override
  public String toString() {
    return String.join("", myFragments);
  }

  /**
   * Only the bold and italic bits reach the font in this stub, so STYLE_SMALLER leaves the size as
   * it is; the platform component draws such fragments in a smaller font.
   */
  private Font fontFor(SimpleTextAttributes attributes) {
    Font base = getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
    return base.deriveFont(attributes.getFontStyle());
  }

  private int textWidth() {
    int width = 0;
    for (int i = 0; i < myFragments.size(); i++) {
      width += getFontMetrics(fontFor(myAttributes.get(i))).stringWidth(myFragments.get(i));
    }
    return width;
  }

  @Override
  public Dimension getPreferredSize() {
    if (isPreferredSizeSet()) return super.getPreferredSize();
    Font font = getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
    FontMetrics metrics = getFontMetrics(font);
    int width = textWidth() + (myIcon != null ? myIcon.getIconWidth() + myIconTextGap : 0);
    int height = Math.max(metrics.getHeight(), myIcon != null ? myIcon.getIconHeight() : 0);
    Insets insets = getInsets();
    return new Dimension(width + myIpad.left + myIpad.right + insets.left + insets.right,
                         height + myIpad.top + myIpad.bottom + insets.top + insets.bottom);
  }

  @Override
  protected void paintComponent(Graphics g) {
    if (isOpaque() && getBackground() != null) {
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
    }
    Insets insets = getInsets();
    int x = insets.left + myIpad.left;
    if (myTextAlign == SwingConstants.RIGHT) x = Math.max(x, getWidth() - getPreferredSize().width);
    if (myIcon != null) {
      myIcon.paintIcon(this, g, x, (getHeight() - myIcon.getIconHeight()) / 2);
      x += myIcon.getIconWidth() + myIconTextGap;
    }
    // STYLE_WAVED draws nothing in this stub, and only underline and strikeout lines are painted;
    // the platform component paints a wavy line under waved fragments.
    for (int i = 0; i < myFragments.size(); i++) {
      SimpleTextAttributes attributes = myAttributes.get(i);
      Font font = fontFor(attributes);
      FontMetrics metrics = g.getFontMetrics(font);
      int width = metrics.stringWidth(myFragments.get(i));
      if (attributes.getBgColor() != null) {
        g.setColor(attributes.getBgColor());
        g.fillRect(x, 0, width, getHeight());
      }
      Color fg = attributes.getFgColor() != null ? attributes.getFgColor() : getForeground();
      g.setColor(fg);
      g.setFont(font);
      int baseline = (getHeight() - metrics.getHeight()) / 2 + metrics.getAscent();
      g.drawString(myFragments.get(i), x, baseline);
      if (attributes.isUnderline()) g.drawLine(x, baseline + 1, x + width, baseline + 1);
      if (attributes.isStrikeout()) g.drawLine(x, baseline - metrics.getAscent() / 2, x + width, baseline - metrics.getAscent() / 2);
      x += width;
    }
  }
}
