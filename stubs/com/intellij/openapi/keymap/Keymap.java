// Stand-in for the host platform's com.intellij.openapi.keymap.Keymap.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.Shortcut;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The shortcuts of actions, by action id. */
public class Keymap {
  private final String myName;
  private final Map<String, List<Shortcut>> myShortcuts = new LinkedHashMap<>();

  public Keymap(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public synchronized Shortcut[] getShortcuts(String actionId) {
    // No parent keymap here, unlike the platform, where derived keymaps inherit parent shortcuts.
    List<Shortcut> shortcuts = actionId == null ? null : myShortcuts.get(actionId);
    return shortcuts == null ? new Shortcut[0] : shortcuts.toArray(new Shortcut[0]);
  }

  public synchronized void addShortcut(String actionId, Shortcut shortcut) {
    List<Shortcut> shortcuts = myShortcuts.computeIfAbsent(actionId, id -> new ArrayList<>());
    if (!shortcuts.contains(shortcut)) shortcuts.add(shortcut);
  }

  public synchronized void removeShortcut(String actionId, Shortcut shortcut) {
    List<Shortcut> shortcuts = myShortcuts.get(actionId);
    if (shortcuts != null) shortcuts.remove(shortcut);
  }

  public synchronized String[] getActionIds() {
    return myShortcuts.keySet().toArray(new String[0]);
  }

  @Override
  public String toString() {
    return myName;
  }
}
