// Stand-in for the host platform's com.intellij.openapi.ui.MessageType.
package com.intellij.openapi.ui;

import com.intellij.ui.IconManager;

import javax.swing.Icon;
import java.awt.Color;

/** The kind of a balloon message: info, warning or error, with its icon and color. */
public final class MessageType {
  public static final MessageType INFO = new MessageType("INFO", "/general/balloonInformation.svg", new Color(186, 238, 186));
  public static final MessageType WARNING = new MessageType("WARNING", "/general/balloonWarning.svg", new Color(249, 247, 142));
  public static final MessageType ERROR = new MessageType("ERROR", "/general/balloonError.svg", new Color(255, 204, 204));

  private final String myName;
  private final Icon myIcon;
  private final Color myPopupBackground;

  private MessageType(String name, String iconPath, Color popupBackground) {
    myName = name;
    myIcon = IconManager.getInstance().getIcon(iconPath, MessageType.class);
    myPopupBackground = popupBackground;
  }

  @Override
  public String toString() { return myName; }
}
