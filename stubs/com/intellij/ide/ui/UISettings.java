// Stand-in for the host platform's com.intellij.ide.ui.UISettings.
package com.intellij.ide.ui;

import java.util.ArrayList;
import java.util.List;

/** The appearance settings; listeners hear when they change. */
public class UISettings {
  /** Hears changes of the appearance settings. */
  public interface Listener {
    void uiSettingsChanged(UISettings settings);
  }

  private static final UISettings ourInstance = new UISettings();
  private final List<Listener> myListeners = new ArrayList<>();

  public static UISettings getInstance() {
    return ourInstance;
  }

  public void addListener(Listener listener) {
    myListeners.add(listener);
  }

  public void fireUISettingsChanged() {
    for (Listener listener : new ArrayList<>(myListeners)) listener.uiSettingsChanged(this);
  }
}
