// Stand-in for the host platform's com.intellij.openapi.actionSystem.ex.CustomComponentAction.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.JComponent;

/** An action that shows in a toolbar through its own component. */
public interface CustomComponentAction {
  JComponent createCustomComponent(Presentation presentation, String place);
}
