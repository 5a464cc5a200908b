// Stand-in for the host platform's com.intellij.ui.AnActionButtonUpdater.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;

/** Tells whether a toolbar button of a decorated component is enabled. */
public interface AnActionButtonUpdater {
  boolean isEnabled(AnActionEvent e);
}
