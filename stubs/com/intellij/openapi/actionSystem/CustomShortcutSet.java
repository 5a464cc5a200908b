// Stand-in for the host platform's com.intellij.openapi.actionSystem.CustomShortcutSet.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;
import java.util.ArrayList;
import java.util.List;

/** A fixed list of shortcuts. */
public final class CustomShortcutSet implements ShortcutSet {
  public static final CustomShortcutSet EMPTY = new CustomShortcutSet(new Shortcut[0]);

  private final Shortcut[] myShortcuts;

  public CustomShortcutSet(Shortcut... shortcuts) {
    myShortcuts = shortcuts.clone();
  }

  public CustomShortcutSet(KeyStroke... keyStrokes) {
    myShortcuts = new Shortcut[keyStrokes.length];
    for (int i = 0; i < keyStrokes.length; i++) myShortcuts[i] = new KeyboardShortcut(keyStrokes[i], null);
  }

  public CustomShortcutSet(int keyCode, int modifiers) {
    this(KeyStroke.getKeyStroke(keyCode, modifiers));
  }

  /** Shortcuts from key strokes such as "ctrl R", several separated by commas. */
  public static CustomShortcutSet fromString(String... texts) {
    List<Shortcut> shortcuts = new ArrayList<>();
    for (String text : texts) {
      for (String part : text.split(",")) {
        KeyboardShortcut shortcut = KeyboardShortcut.fromString(part.trim());
        if (shortcut == null) throw new IllegalArgumentException("Not a key stroke: " + part);
        shortcuts.add(shortcut);
      }
    }
    return new CustomShortcutSet(shortcuts.toArray(new Shortcut[0]));
  }

  @Override
  public Shortcut[] getShortcuts() {
    return myShortcuts.clone();
  }
}
