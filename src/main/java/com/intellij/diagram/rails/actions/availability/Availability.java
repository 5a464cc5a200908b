package com.intellij.diagram.rails.actions.availability;

import com.intellij.openapi.actionSystem.AnActionEvent;

/**
 * Tells whether an action can run in the context of an event.
 */
public interface Availability {
  /**
   * Called with the event of the action being checked. True lets the action run.
   */
  boolean isAvailable(AnActionEvent e);
}
