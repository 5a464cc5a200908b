// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapGroupFactory.
package com.intellij.openapi.keymap;

import com.intellij.openapi.keymap.impl.ui.Group;

import javax.swing.Icon;

public class KeymapGroupFactory {
  private static final KeymapGroupFactory ourInstance = new KeymapGroupFactory();

  public static KeymapGroupFactory getInstance() {
    return ourInstance;
  }

  public KeymapGroup createGroup(String name) {
    return new Group(name);
  }

  /**
   * The icon is dropped in this stub; the platform's group keeps it.
   */
  public KeymapGroup createGroup(String name, Icon icon) {
    return new Group(name);
  }
}
