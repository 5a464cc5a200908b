/*
 * Keeps a disabled reload-sources toolbar entry with a refresh icon, registered under ACTION_ID,
 * whose update always disables it and whose actionPerformed does nothing.
 */
package org.jetbrains.plugins.ruby.rails.console;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import org.jetbrains.annotations.NotNull;

public class ReloadSourcesFakeAction extends AnAction {

  public static final String ACTION_ID = "org.jetbrains.plugins.ruby.rails.console.ReloadSources";

  public ReloadSourcesFakeAction() {
    this.getTemplatePresentation().setIcon(AllIcons.Actions.Refresh);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    // Disabling here on every update keeps the entry from ever running, whatever the context.
    presentation.setEnabled(false);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    // placeholder action, always disabled
  }
}
