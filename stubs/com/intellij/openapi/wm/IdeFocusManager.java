// Stand-in for the host platform's com.intellij.openapi.wm.IdeFocusManager.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

/** Moves the keyboard focus. */
public class IdeFocusManager {
  private static final IdeFocusManager ourInstance = new IdeFocusManager();

  public static IdeFocusManager getInstance(Project project) {
    return ourInstance;
  }

  public static IdeFocusManager findInstance() {
    return ourInstance;
  }

  public void requestFocus(Component component, boolean forced) {
    if (component != null) component.requestFocusInWindow();
  }

  public Component getFocusOwner() {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
  }
}
