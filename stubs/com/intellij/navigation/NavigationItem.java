// Stand-in for the host platform's com.intellij.navigation.NavigationItem.
package com.intellij.navigation;

import com.intellij.pom.Navigatable;

/** A navigatable thing with a name and a presentation. */
public interface NavigationItem extends Navigatable {
  NavigationItem[] EMPTY_NAVIGATION_ITEM_ARRAY = new NavigationItem[0];

  String getName();

  ItemPresentation getPresentation();
}
