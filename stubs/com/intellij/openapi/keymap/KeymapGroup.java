// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapGroup.
package com.intellij.openapi.keymap;

/** A group of actions in the keymap settings. */
public interface KeymapGroup {
  void addActionId(String id);

  void addGroup(KeymapGroup keymapGroup);
}
