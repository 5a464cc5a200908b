/*
 * Supplies the searchable list behind the rake popup. getNames walks the RakeActionGroup tree into
 * flat names, getElementsByName maps a chosen name back to one action, and a custom renderer draws
 * each entry. Names must match in both directions: a RakeAction maps to its full task command, the
 * reload action to RELOAD_ACTION_TEXT and any other action to its template text;
 * collectTasksFullCmds and getElementName apply the same mapping. A checkbox, stored under
 * UNDOCUMENTED_INCLUDED_OPTION, decides whether undocumented tasks are listed. Search text is
 * compiled by buildColumnSeparatedPattern.
 */
package org.jetbrains.plugins.ruby.tasks.rake.actions;

import com.intellij.ide.util.gotoByName.GotoActionModel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.NameUtil;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;
import org.jetbrains.plugins.ruby.tasks.rake.RakeAction;
import org.jetbrains.plugins.ruby.tasks.rake.RakeActionGroup;
import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;
import org.jetbrains.plugins.ruby.tasks.rake.ReloadRakeTasksAction;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class RakeTasksPopupModel extends AbstractActionsPopupModel {

  private static final String UNDOCUMENTED_INCLUDED_OPTION = "RakeTaksPopup.undocumentedIncluded";

  private final static String RELOAD_ACTION_TEXT = RBundle.message("rake.popup.reload.action.text");
  /**
   * Longest description shown before truncation; the ellipsis is appended after these characters.
   */
  private static final int MAX_DESC_LENGTH = 80;
  private static final String ELLIPSIS_SUFFIX = "...";

  public RakeTasksPopupModel(@NotNull Project project, @NotNull Module module, @NotNull Component component) {
    super("RAKE_GROUP", project, module, component);
  }

  @Override
  public String getPromptText() {
    return RBundle.message("rake.popup.promt.text");
  }

  @Override
  public String getCheckBoxName() {
    return RBundle.message("rake.popup.checkbox.show.undocumented");
  }

  @NotNull
  @Override
  public String getNotInMessage() {
    return RBundle.message("rake.popup.find.not.in.documented");
  }

  @NotNull
  @Override
  public String getNotFoundMessage() {
    return RBundle.message("rake.popup.find.not.found");
  }

  @NotNull
  @Override
  protected String getCheckBoxStateSerializationId() {
    return UNDOCUMENTED_INCLUDED_OPTION;
  }

  @NotNull
  @Override
  public ListCellRenderer getListCellRenderer() {
    return new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list,
                                                    Object value,
                                                    int index,
                                                    boolean isSelected,
                                                    boolean cellHasFocus) {

        // A fresh panel is built on every call, so no state carries over between rows.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(true);
        panel.setBorder(new EmptyBorder(0, 0, 0, 5));
        final Color bg = isSelected ? UIUtil.getListSelectionBackground(true) : UIUtil.getListBackground();
        panel.setBackground(bg);

        if (value instanceof RakeAction) {
          RakeAction rakeAction = (RakeAction)value;
          RakeTask task = rakeAction.getTask(getDataContext());
          // Assumes every RakeAction in the list resolves to a task in the current data context.
          assert task != null;
          DataContext dataContext = createDataContextForComponent();
          // Updating the action first makes the icon and foreground reflect its current
          // presentation rather than its template.
          AnActionEvent event = GotoActionModel.updateActionBeforeShow(rakeAction, dataContext);
          Presentation presentation = event.getPresentation();
          Icon icon = presentation.getIcon();
          Color fg = GotoActionModel.defaultActionForeground(isSelected, presentation);
          JLabel actionLabel = createActionLabel(rakeAction, task.getFullCommand(), fg, bg, icon);
          panel.add(actionLabel, BorderLayout.WEST);

          String description = task.getDescription();
          if (description != null) {
            // Example: a 100-character description keeps its first 80 characters plus "...",
            // giving 83 characters.
            if (description.length() > MAX_DESC_LENGTH) {
              description = description.substring(0, MAX_DESC_LENGTH) + ELLIPSIS_SUFFIX;
            }
            JLabel descriptionLabel = new JLabel(description);
            descriptionLabel.setBackground(bg);
            descriptionLabel.setForeground(fg);
            // A 15-pixel left gap separates the description, placed on the east side, from the
            // command label.
            descriptionLabel.setBorder(JBUI.Borders.emptyLeft(15));
            panel.add(descriptionLabel, BorderLayout.EAST);
          }
        }
        else {
          Icon icon;
          String text;
          Color fg;
          if (value instanceof AnAction) {
            Icon actionIcon = ((AnAction)value).getTemplatePresentation().getIcon();
            icon = actionIcon != null ? actionIcon : IconUtil.getEmptyIcon(false);
            // The reload action shows the bundle text, the same name getElementName returns, not
            // its template text.
            text = value instanceof ReloadRakeTasksAction ? RELOAD_ACTION_TEXT : ((AnAction)value).getTemplatePresentation().getText();
            DataContext dataContext = createDataContextForComponent();
            AnActionEvent event = GotoActionModel.updateActionBeforeShow((AnAction)value, dataContext);
            fg = GotoActionModel.defaultActionForeground(isSelected, event.getPresentation());
          }
          else {
            // Non-action values, such as plain strings, get an empty icon and the list's default
            // colours.
            icon = IconUtil.getEmptyIcon(false);
            fg = isSelected ? UIUtil.getListSelectionForeground() : UIUtil.getListForeground();
            text = value.toString();
          }
          JLabel actionLabel = new JLabel(text, icon, SwingConstants.LEFT);
          actionLabel.setBackground(bg);
          actionLabel.setForeground(fg);
          actionLabel.setFont(actionLabel.getFont().deriveFont(Font.PLAIN));
          panel.add(actionLabel, BorderLayout.WEST);
        }
        return panel;
      }
    };
  }

  @NotNull
  @Override
  public String[] getNames(boolean showUndocumentedTasks) {
    ArrayList<String> taskFullCmds = new ArrayList<String>();
    DataContext dataContext = getDataContext();
    // Without a data context the result is an empty array.
    if (dataContext != null) {
      collectTasksFullCmds(taskFullCmds, getOriginActionsGroup(), dataContext, showUndocumentedTasks);
    }
    return ArrayUtilRt.toStringArray(taskFullCmds);
  }

  @NotNull
  @Override
  public Object[] getElementsByName(@NotNull String fullCmdName, boolean checkBoxState, @NotNull String pattern) {
    DataContext dataContext = getDataContext();
    if (dataContext != null) {
      // Passing true looks through all children, undocumented ones included, so a name listed
      // while the checkbox was on still resolves.
      AnAction[] children = getOriginActionsGroup().getChildren(dataContext, true);
      // When the only child is the dummy reloading action, it is returned whatever name was asked
      // for.
      if (children.length == 1 && children[0] instanceof RakeActionGroup.DummyReloadingAction) {
        return new AnAction[]{children[0]};
      }
      AnAction taskAction = collectActionsForTasksFullCmds(fullCmdName, children, dataContext);
      if (taskAction != null) {
        return new AnAction[]{taskAction};
      }
    }
    // Also reached when no action matches the name.
    return AnAction.EMPTY_ARRAY;
  }

  @Nullable
  @Override
  public String getFullName(@NotNull Object element) {
    return getElementName(element);
  }

  public String getElementName(@NotNull Object element) {
    if (element instanceof RakeAction) {
      // Same mappings as collectTasksFullCmds, so names from getNames resolve back here.
      return ((RakeAction)element).getTaskFullCmd();
    }
    else if (element instanceof ReloadRakeTasksAction) {
      return RELOAD_ACTION_TEXT;
    }
    else {
      return element instanceof AnAction ? ((AnAction)element).getTemplatePresentation().getText() : null;
    }
  }

  private static void collectTasksFullCmds(Collection<String> taskFullCmds,
                                           RakeActionGroup group,
                                           DataContext dataContext,
                                           boolean showUndocumentedTasks) {
    // Depth-first walk: nested groups are flattened in order, separators are dropped and leaf
    // actions add one name each.
    for (AnAction action : group.getChildren(dataContext, showUndocumentedTasks)) {
      if (action instanceof RakeActionGroup) {
        collectTasksFullCmds(taskFullCmds, (RakeActionGroup)action, dataContext, showUndocumentedTasks);
      }
      else if (action instanceof RakeAction) {
        String taskCmd = ((RakeAction)action).getTaskFullCmd();
        taskFullCmds.add(taskCmd);
      }
      else if (action instanceof ReloadRakeTasksAction) {
        taskFullCmds.add(RELOAD_ACTION_TEXT);
      }
      else if (!(action instanceof Separator)){
        // Actions of other types are listed by their template text.
        taskFullCmds.add(action.getTemplatePresentation().getText());
      }
    }
  }

  @Nullable
  private AnAction collectActionsForTasksFullCmds(String taskFullCmd, AnAction[] children, DataContext dataContext) {
    for (AnAction action : children) {
      if (action instanceof RakeActionGroup) {
        // Nested groups are searched depth-first, and the first match wins even if a later action
        // has the same id.
        AnAction taskAction = collectActionsForTasksFullCmds(taskFullCmd, ((RakeActionGroup)action).getChildren(dataContext, true), dataContext);
        if (taskAction != null) {
          return taskAction;
        }
      }
      else if (RakeTaskModuleCache.getActionId(taskFullCmd).equals(getActionId(action)) ||
               (action instanceof ReloadRakeTasksAction && RELOAD_ACTION_TEXT.equals(taskFullCmd))) {
        return action;
      }
    }
    return null;
  }

  @Override
  protected RakeActionGroup getOriginActionsGroup() {
    // The cast assumes the base model's origin group is a RakeActionGroup; any other group type
    // throws ClassCastException.
    return (RakeActionGroup)super.getOriginActionsGroup();
  }

  @Nullable
  @Override
  protected Pattern compilePattern(String pattern) {
    // A null result, from a malformed pattern, is passed through unchanged.
    return buildColumnSeparatedPattern(pattern);
  }

  @Override
  public boolean setShowAllItemsForEmptyPattern() {
    return true;
  }

  // The pattern may match at the start of the name or right after a ':' or '_' separator
  @Nullable
  public static Pattern buildColumnSeparatedPattern(String pattern) {
    // The anchored optional prefix lets a match start at the name's beginning or after any ':' or
    // '_'. For example, in "db:migrate" the group consumes "db:" so the typed text can match from
    // "migrate".
    final String regex = "^(.*[:_])?" + NameUtil.buildRegexp(pattern, 0, true, true);
    final Perl5Compiler compiler = new Perl5Compiler();
    try {
      return compiler.compile(regex);
    }
    catch (MalformedPatternException e) {
      // An unparseable pattern yields null instead of an exception.
      return null;
    }
  }


}
