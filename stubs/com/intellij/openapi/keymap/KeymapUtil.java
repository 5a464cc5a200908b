// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapUtil.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;

import javax.swing.KeyStroke;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/** Shortcut texts, such as "Ctrl+Shift+R". */
public class KeymapUtil {
  public static String getKeystrokeText(KeyStroke keyStroke) {
    if (keyStroke == null) return "";
    // This stub takes the names from the JDK's InputEvent and KeyEvent texts, while the platform
    // builds its own shortcut text and shows symbols on macOS.
    String modifiers = InputEvent.getModifiersExText(keyStroke.getModifiers());
    String key = keyStroke.getKeyCode() != KeyEvent.VK_UNDEFINED ? KeyEvent.getKeyText(keyStroke.getKeyCode()) : String.valueOf(keyStroke.getKeyChar());
    return modifiers.isEmpty() ? key : modifiers + "+" + key;
  }

  public static String getShortcutText(Shortcut shortcut) {
    if (shortcut instanceof KeyboardShortcut) {
      KeyboardShortcut keyboard = (KeyboardShortcut)shortcut;
      String text = getKeystrokeText(keyboard.getFirstKeyStroke());
      return keyboard.getSecondKeyStroke() == null ? text : text + ", " + getKeystrokeText(keyboard.getSecondKeyStroke());
    }
    return shortcut == null ? "" : shortcut.toString();
  }

  public static String getShortcutsText(Shortcut[] shortcuts) {
    List<String> texts = new ArrayList<>();
    for (Shortcut shortcut : shortcuts) texts.add(getShortcutText(shortcut));
    return String.join(", ", texts);
  }

  public static String getPreferredShortcutText(Shortcut[] shortcuts) {
    for (Shortcut shortcut : shortcuts) {
      if (shortcut instanceof KeyboardShortcut) return getShortcutText(shortcut);
    }
    return shortcuts.length > 0 ? getShortcutText(shortcuts[0]) : "";
  }

  public static ShortcutSet getActiveKeymapShortcuts(String actionId) {
    return new CustomShortcutSet(KeymapManager.getInstance().getActiveKeymap().getShortcuts(actionId));
  }
}
