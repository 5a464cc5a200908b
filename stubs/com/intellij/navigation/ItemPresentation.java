// Stand-in for the host platform's com.intellij.navigation.ItemPresentation.
package com.intellij.navigation;

import javax.swing.Icon;

/** How an item shows in lists and trees: a text, a location and an icon. */
public interface ItemPresentation {
  String getPresentableText();

  default String getLocationString() {
    return null;
  }

  Icon getIcon(boolean unused);
}
