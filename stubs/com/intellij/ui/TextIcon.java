// Stand-in for the host platform's com.intellij.ui.TextIcon.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.image.BufferedImage;

/** A short text drawn as an icon. */
public class TextIcon implements Icon {
  private final String myText;
  private final Color myForeground;
  private final Color myBackground;
  private final int myRound;
  private Font myFont = new Font(Font.DIALOG, Font.PLAIN, 11);
  private Insets myInsets = new Insets(0, 0, 0, 0);

  public TextIcon(String text, Color foreground, Color background, int round) {
    myText = text == null ? "" : text;
    myForeground = foreground;
    myBackground = background;
    myRound = round;
  }

  public String getText() { return myText; }

  public void setFont(Font font) { myFont = font; }

  public void setInsets(Insets insets) { myInsets = insets == null ? new Insets(0, 0, 0, 0) : insets; }

  private FontMetrics metrics() {
    return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).getGraphics().getFontMetrics(myFont);
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    if (myBackground != null) {
      g.setColor(myBackground);
      g.fillRoundRect(x, y, getIconWidth(), getIconHeight(), myRound, myRound);
    }
    g.setFont(myFont);
    g.setColor(myForeground != null ? myForeground : c != null ? c.getForeground() : Color.BLACK);
    g.drawString(myText, x + myInsets.left, y + myInsets.top + metrics().getAscent());
  }

  @Override
  public int getIconWidth() {
    return metrics().stringWidth(myText) + myInsets.left + myInsets.right;
  }

  @Override
  public int getIconHeight() {
    return metrics().getHeight() + myInsets.top + myInsets.bottom;
  }
}
