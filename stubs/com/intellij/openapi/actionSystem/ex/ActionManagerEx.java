// Stand-in for the host platform's com.intellij.openapi.actionSystem.ex.ActionManagerEx.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.ActionManager;

import javax.swing.KeyStroke;

/** The action registry, with its helpers for key strokes. */
public class ActionManagerEx extends ActionManager {
  public static ActionManagerEx getInstanceEx() {
    ActionManager manager = ActionManager.getInstance();
    // The platform casts here; this stub returns a new manager instead.
    return manager instanceof ActionManagerEx ex ? ex : new ActionManagerEx();
  }

  /** Parses a key stroke such as "alt shift N"; null if the text is none. */
  public static KeyStroke getKeyStroke(String text) {
    return text == null ? null : KeyStroke.getKeyStroke(text);
  }
}
