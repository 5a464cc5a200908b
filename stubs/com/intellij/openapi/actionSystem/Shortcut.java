// Stand-in for the host platform's com.intellij.openapi.actionSystem.Shortcut.
package com.intellij.openapi.actionSystem;

/** A way to run an action from the keyboard or the mouse. */
public abstract class Shortcut {
  public abstract boolean isKeyboard();

  public abstract boolean startsWith(Shortcut shortcut);
}
