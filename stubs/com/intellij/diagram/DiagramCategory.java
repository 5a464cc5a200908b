// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramCategory.
package com.intellij.diagram;

import javax.swing.Icon;

/** A category of node items, such as fields or methods. */
public class DiagramCategory {
  public static final DiagramCategory[] EMPTY_ARRAY = new DiagramCategory[0];

  private final String myName;
  private final Icon myIcon;
  private final boolean myEnabledByDefault;

  public DiagramCategory(String name, Icon icon) {
    this(name, icon, true);
  }

  public DiagramCategory(String name, Icon icon, boolean enabledByDefault) {
    myName = name;
    myIcon = icon;
    myEnabledByDefault = enabledByDefault;
  }

  public String getName() {
    return myName;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public boolean isEnabledByDefault() {
    return myEnabledByDefault;
  }

  @Override
  public String toString() {
    return myName;
  }
}
