// Stand-in for the host platform's com.intellij.codeInsight.generation.MemberChooserObjectBase.
package com.intellij.codeInsight.generation;

import javax.swing.Icon;

/** A chooser item with a text and an icon. */
public class MemberChooserObjectBase implements MemberChooserObject {
  private final String myText;
  private final Icon myIcon;

  public MemberChooserObjectBase(String text) {
    this(text, null);
  }

  public MemberChooserObjectBase(String text, Icon icon) {
    myText = text;
    myIcon = icon;
  }

  @Override
  public String getText() {
    return myText;
  }

  public Icon getIcon() {
    return myIcon;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && myText.equals(((MemberChooserObjectBase)o).myText);
  }

  @Override
  public int hashCode() {
    return myText.hashCode();
  }

  @Override
  public String toString() {
    return myText;
  }
}
