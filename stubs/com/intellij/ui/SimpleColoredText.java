// Stand-in for the host platform's com.intellij.ui.SimpleColoredText.
package com.intellij.ui;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.List;

/** Text made of fragments, each with its attributes. */
public class SimpleColoredText implements ColoredTextContainer {
  private final List<String> myTexts = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
  private Icon myIcon;

  public SimpleColoredText() {
  }

  public SimpleColoredText(String fragment, SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  @Override
  public void append(String fragment, SimpleTextAttributes attributes) {
    myTexts.add(fragment);
    myAttributes.add(attributes);
  }

  @Override
  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void clear() {
    myTexts.clear();
    myAttributes.clear();
  }

  public List<SimpleTextAttributes> getAttributes() {
    return myAttributes;
  }

  @Override
  public String toString() {
    return String.join("", myTexts);
  }
}
