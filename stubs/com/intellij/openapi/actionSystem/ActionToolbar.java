// Stand-in for the host platform's com.intellij.openapi.actionSystem.ActionToolbar.
package com.intellij.openapi.actionSystem;

import javax.swing.JComponent;
import java.awt.Dimension;

/** A row of buttons for a group's actions. */
public interface ActionToolbar {
  Dimension DEFAULT_MINIMUM_BUTTON_SIZE = new Dimension(22, 22);

  JComponent getComponent();

  void setTargetComponent(JComponent component);

  void updateActionsImmediately();
}
