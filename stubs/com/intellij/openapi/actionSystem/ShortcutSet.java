// Stand-in for the host platform's com.intellij.openapi.actionSystem.ShortcutSet.
package com.intellij.openapi.actionSystem;

/** The shortcuts of an action. */
public interface ShortcutSet {
  Shortcut[] getShortcuts();

  default boolean hasShortcuts() {
    return getShortcuts().length > 0;
  }
}
