// Stand-in for the host platform's com.intellij.openapi.keymap.KeymapManager.
package com.intellij.openapi.keymap;

import com.intellij.openapi.actionSystem.KeyboardShortcut;
import standin.Host;
import standin.PluginXml;

import javax.swing.KeyStroke;
import java.util.LinkedHashMap;
import java.util.Map;

/** The keymaps; the default one ("$default") holds the keyboard shortcuts that plugin.xml gives its actions. */
public class KeymapManager {
  public static final String DEFAULT_IDEA_KEYMAP = "$default";
  private static final KeymapManager ourInstance = new KeymapManager();

  private final Map<String, Keymap> myKeymaps = new LinkedHashMap<>();
  private boolean myLoaded;

  public static KeymapManager getInstance() {
    return ourInstance;
  }

  private synchronized void load() {
    if (myLoaded) return;
    myLoaded = true;
    myKeymaps.put(DEFAULT_IDEA_KEYMAP, new Keymap(DEFAULT_IDEA_KEYMAP));
    try {
      for (PluginXml.Entry entry : Host.get().descriptor.actions) {
        if (!"action".equals(entry.name) || entry.get("id") == null) continue;
        org.w3c.dom.NodeList children = entry.element.getElementsByTagName("keyboard-shortcut");
        for (int i = 0; i < children.getLength(); i++) {
          org.w3c.dom.Element shortcut = (org.w3c.dom.Element)children.item(i);
          KeyStroke first = KeyStroke.getKeyStroke(shortcut.getAttribute("first-keystroke"));
          if (first == null) continue;
          String second = shortcut.getAttribute("second-keystroke");
          String keymap = shortcut.hasAttribute("keymap") ? shortcut.getAttribute("keymap") : DEFAULT_IDEA_KEYMAP;
          myKeymaps.computeIfAbsent(keymap, Keymap::new)
            .addShortcut(entry.get("id"), new KeyboardShortcut(first, second.isEmpty() ? null : KeyStroke.getKeyStroke(second)));
        }
      }
    }
    catch (IllegalStateException e) {
      System.err.println("[WARN] Keymaps not read: " + e.getMessage());
    }
  }

  /**
   * This stub always returns the default keymap, while the platform returns the keymap the user
   * has selected.
   */
  public Keymap getActiveKeymap() {
    return getKeymap(DEFAULT_IDEA_KEYMAP);
  }

  public synchronized Keymap getKeymap(String name) {
    load();
    return myKeymaps.get(name);
  }
}
