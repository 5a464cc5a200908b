// Stand-in for the host platform's com.intellij.ide.util.gotoByName.GotoActionModel.
package com.intellij.ide.util.gotoByName;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;

import javax.swing.UIManager;
import java.awt.Color;

/** Helpers of the "go to action" popup. */
public class GotoActionModel {
  /** The text color of an action in the list: selected, enabled or disabled. */
  public static Color defaultActionForeground(boolean isSelected, Presentation presentation) {
    if (presentation != null && (!presentation.isEnabled() || !presentation.isVisible())) {
      Color disabled = UIManager.getColor("Label.disabledForeground");
      return disabled != null ? disabled : Color.GRAY;
    }
    Color color = UIManager.getColor(isSelected ? "List.selectionForeground" : "List.foreground");
    return color != null ? color : isSelected ? Color.WHITE : Color.BLACK;
  }

  /** Updates the action for the context, as it will show in the list; the event holds its presentation. */
  public static AnActionEvent updateActionBeforeShow(AnAction action, DataContext dataContext) {
    Presentation presentation = action.getTemplatePresentation().clone();
    AnActionEvent event = new AnActionEvent(null, dataContext, "GoToAction", presentation, ActionManager.getInstance(), 0);
    action.update(event);
    return event;
  }
}
