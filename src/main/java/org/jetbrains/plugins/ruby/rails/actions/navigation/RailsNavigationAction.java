/*
 * Base for Rails navigation actions that splits the work into an enablement check and an execution
 * step. Both update and actionPerformed first work out a forced-activation flag from the context
 * component, then pass it to the subclass's isEnabled or execute. This keeps the two steps
 * consistent for the same event.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.RailsActionsUtil;

public abstract class RailsNavigationAction extends AnAction {

  /**
   * Enablement comes from the subclass, while visibility is set separately by RailsActionsUtil, so
   * an action can show but be disabled.
   */
  public void update(@NotNull AnActionEvent e) {
    DataContext dataContext = e.getDataContext();
    Presentation presentation = e.getPresentation();

    final boolean forcedActivation = forceNavigation(dataContext);
    presentation.setEnabled(isEnabled(dataContext, forcedActivation));

    RailsActionsUtil.setRailsActionVisibility(dataContext, presentation);
  }

  /**
   * Forcing is keyed on the context component's runtime class name, y.view.Graph2DCanvas, compared
   * as a string. A null component or any other class gives false.
   */
  static boolean forceNavigation(DataContext dataContext) {
    final Component eventComponent = PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
    return eventComponent != null && "y.view.Graph2DCanvas".equals(eventComponent.getClass().getName());
  }

  /**
   * The flag is worked out again here, not cached from update, because the event's data context
   * may differ.
   */
  public void actionPerformed(@NotNull AnActionEvent e) {
    final DataContext dataContext = e.getDataContext();
    final boolean forcedActivation = forceNavigation(dataContext);

    execute(dataContext, forcedActivation);
  }

  protected abstract boolean isEnabled(DataContext dataContext, boolean forcedActivation);
  protected abstract void execute(DataContext dataContext, boolean forcedActivation);

}
