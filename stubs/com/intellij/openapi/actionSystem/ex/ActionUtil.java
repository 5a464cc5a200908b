// Stand-in for the host platform's com.intellij.openapi.actionSystem.ex.ActionUtil.
package com.intellij.openapi.actionSystem.ex;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;

/** Runs actions as the host does: update first, and only what may run while indexes are built. */
public final class ActionUtil {
  private ActionUtil() {
  }

  /** Updates the action for the event; true if it is enabled and may run now. */
  public static boolean lastUpdateAndCheckDumb(AnAction action, AnActionEvent e, boolean visibilityMatters) {
    action.beforeActionPerformedUpdate(e);
    if (!e.getPresentation().isEnabled()) return false;
    if (visibilityMatters && !e.getPresentation().isVisible()) return false;
    return action.isDumbAware() || !isDumb(e.getProject());
  }

  public static void performActionDumbAware(AnAction action, AnActionEvent e) {
    if (!action.isDumbAware() && isDumb(e.getProject())) {
      // The platform shows a dumb-mode notification here; this stub only prints a line.
      System.out.println("[action] " + action + " is not available while indexes are built");
      return;
    }
    action.actionPerformed(e);
  }

  private static boolean isDumb(Project project) {
    return project != null && DumbService.isDumb(project);
  }
}
