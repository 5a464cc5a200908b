// Stand-in for the host platform's com.intellij.codeInsight.lookup.LookupElementPresentation.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

/** How a lookup item is shown: texts, icons and boldness. */
public class LookupElementPresentation {
  private Icon myIcon;
  private Icon myTypeIcon;
  private String myItemText;
  private String myTailText;
  private String myTypeText;
  private boolean myItemTextBold;
  private boolean myStrikeout;
  private boolean myTailGrayed;

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setItemText(String text) {
    myItemText = text;
  }

  public String getItemText() {
    return myItemText;
  }

  /**
   * This keeps any grayed flag from an earlier two-argument call, whereas the platform's
   * one-argument form sets a tail that is not grayed.
   */
  public void setTailText(String text) {
    myTailText = text;
  }

  public void setTailText(String text, boolean grayed) {
    myTailText = text;
    myTailGrayed = grayed;
  }

  public String getTailText() {
    return myTailText;
  }

  public void setTypeText(String text) {
    myTypeText = text;
  }

  public void setTypeText(String text, Icon icon) {
    myTypeText = text;
    myTypeIcon = icon;
  }

  public String getTypeText() {
    return myTypeText;
  }

  public Icon getTypeIcon() {
    return myTypeIcon;
  }

  public void setItemTextBold(boolean bold) {
    myItemTextBold = bold;
  }

  public void setStrikeout(boolean strikeout) {
    myStrikeout = strikeout;
  }

  public boolean isStrikeout() {
    return myStrikeout;
  }
}
