// Stand-in for the host platform's com.intellij.ide.actions.runAnything.activity.RunAnythingAnActionProvider.
package com.intellij.ide.actions.runAnything.activity;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.util.text.Matcher;

import javax.swing.Icon;
import java.util.Collection;

/** A "run anything" provider whose values are actions: typing one's command runs it. */
public abstract class RunAnythingAnActionProvider<V extends AnAction> {
  public abstract Collection<V> getValues(DataContext dataContext, String pattern);

  public abstract String getCommand(V value);

  public String getHelpGroupTitle() { return null; }
  public String getCompletionGroupTitle() { return getHelpGroupTitle(); }
  public String getHelpCommand() { return null; }
  public String getHelpCommandPlaceholder() { return getHelpCommand(); }
  public Icon getHelpIcon() { return null; }

  public Matcher getMatcher(DataContext dataContext, String pattern) {
    return null;
  }

  public Icon getIcon(V value) {
    return value.getTemplatePresentation().getIcon();
  }

  /** The value whose command is the pattern, or null. */
  public V findMatchingValue(DataContext dataContext, String pattern) {
    for (V value : getValues(dataContext, pattern)) {
      if (pattern.equals(getCommand(value))) return value;
    }
    return null;
  }

  /** Runs the action as a person would: update first, then perform it if enabled. */
  public void execute(DataContext dataContext, V value) {
    AnActionEvent event = AnActionEvent.createFromDataContext("RunAnything", value.getTemplatePresentation().clone(), dataContext);
    value.beforeActionPerformedUpdate(event);
    if (event.getPresentation().isEnabled()) value.actionPerformed(event);
  }
}
