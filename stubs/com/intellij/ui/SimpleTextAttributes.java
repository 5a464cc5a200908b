// Stand-in for the host platform's com.intellij.ui.SimpleTextAttributes.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Font;
import java.util.Objects;

/** How a fragment of text shows: its style flags, foreground and background. */
public final class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final int STYLE_BOLD = Font.BOLD;
  public static final int STYLE_ITALIC = Font.ITALIC;
  public static final int STYLE_STRIKEOUT = 0x04;
  public static final int STYLE_WAVED = 0x08;
  public static final int STYLE_UNDERLINE = 0x10;
  public static final int STYLE_SMALLER = 0x40;

  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  public static final SimpleTextAttributes REGULAR_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, null);
  public static final SimpleTextAttributes REGULAR_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, null);
  /**
   * A fixed gray in this stub; the platform takes the grayed foreground from the look and feel's
   * inactive text color.
   */
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_BOLD_ATTRIBUTES = new SimpleTextAttributes(STYLE_BOLD, Color.GRAY);
  public static final SimpleTextAttributes GRAYED_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
  public static final SimpleTextAttributes GRAY_ATTRIBUTES = GRAYED_ATTRIBUTES;
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = GRAYED_ITALIC_ATTRIBUTES;
  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);
  /**
   * A fixed blue in this stub; the platform takes the link color from the current theme.
   */
  public static final SimpleTextAttributes LINK_ATTRIBUTES = new SimpleTextAttributes(STYLE_UNDERLINE, Color.BLUE);

  private final int myStyle;
  private final Color myFgColor;
  private final Color myBgColor;
  private final Color myWaveColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    this(null, fgColor, null, style);
  }

  /**
   * No check on the style bits in this stub, so any int is kept; the platform constructor throws
   * IllegalArgumentException for bits outside its known styles.
   */
  public SimpleTextAttributes(Color bgColor, Color fgColor, Color waveColor, int style) {
    myStyle = style;
    myFgColor = fgColor;
    myBgColor = bgColor;
    myWaveColor = waveColor;
  }

  public int getStyle() { return myStyle; }
  public Color getFgColor() { return myFgColor; }
  public Color getBgColor() { return myBgColor; }

  /** The AWT font style (plain, bold, italic) of these attributes. */
  public int getFontStyle() {
    return myStyle & (Font.BOLD | Font.ITALIC);
  }

  public boolean isBold() { return (myStyle & STYLE_BOLD) != 0; }
  public boolean isStrikeout() { return (myStyle & STYLE_STRIKEOUT) != 0; }
  public boolean isUnderline() { return (myStyle & STYLE_UNDERLINE) != 0; }

  public SimpleTextAttributes derive(int style, Color fg, Color bg, Color wave) {
    return new SimpleTextAttributes(bg != null ? bg : myBgColor, fg != null ? fg : myFgColor, wave != null ? wave : myWaveColor,
                                    style == -1 ? myStyle : style);
  }

  public static SimpleTextAttributes merge(SimpleTextAttributes weak, SimpleTextAttributes strong) {
    return new SimpleTextAttributes(strong.myBgColor != null ? strong.myBgColor : weak.myBgColor,
                                    strong.myFgColor != null ? strong.myFgColor : weak.myFgColor,
                                    strong.myWaveColor != null ? strong.myWaveColor : weak.myWaveColor,
                                    weak.myStyle | strong.myStyle);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SimpleTextAttributes other && myStyle == other.myStyle && Objects.equals(myFgColor, other.myFgColor)
           && Objects.equals(myBgColor, other.myBgColor) && Objects.equals(myWaveColor, other.myWaveColor);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myStyle, myFgColor, myBgColor, myWaveColor);
  }
}
