/*
 * Supplies the contents and look of the Rails generators popup, built on the
 * RAILS_GENERATORS_GROUP action group. Names come from the children of GeneratorsActionGroup:
 * generator actions under their generator name, the reload action under a fixed label, and other
 * actions under their presentation text. getElementsByName maps a chosen name back to its action,
 * and getElementName gives the same names, so the three must stay in step. Matching uses the
 * column-separated pattern of the rake tasks popup, and the loading placeholder always matches.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.ide.util.gotoByName.GotoActionModel;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.IconUtil;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import org.apache.oro.text.regex.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.GeneratorsActionGroup;
import org.jetbrains.plugins.ruby.rails.actions.generators.actions.SimpleGeneratorAction;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;
import org.jetbrains.plugins.ruby.tasks.rake.actions.RakeTasksPopupModel;

public class GeneratorsPopupModel extends AbstractActionsPopupModel {

  // remember if hidden actions are included in the state of popup
  private static final String HIDDEN_INCLUDED_OPTION = "RailsGeneratorsPopup.hiddenIncluded";

  /**
   * Display text and lookup name of the reload action; getNames, getElementsByName, getElementName
   * and the renderer all rely on this single value.
   */
  private static final String RELOAD_ACTION_TEXT = RBundle.message("rails.generators.popup.reload.action.text");

  public GeneratorsPopupModel(@NotNull Project project, @NotNull Module module, @NotNull Component component) {
    super("RAILS_GENERATORS_GROUP", project, module, component);
  }

  public String getPromptText() {
    return RBundle.message("rails.generators.popup.promt.text");
  }

  public String getCheckBoxName() {
    return RBundle.message("rails.generators.popup.checkbox.show.hidden");
  }

  @NotNull
  public String getNotInMessage() {
    return RBundle.message("rails.generators.popup.find.not.in.documented");
  }

  @NotNull
  public String getNotFoundMessage() {
    return RBundle.message("rails.generators.popup.find.not.found");
  }

  @NotNull
  protected String getCheckBoxStateSerializationId() {
    return HIDDEN_INCLUDED_OPTION;
  }

  @NotNull
  public ListCellRenderer getListCellRenderer() {
    // Each cell is a new panel with the label on the west side and a 5-pixel right margin; the
    // selection background comes first so every branch shares it.
    return new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setOpaque(true);
        panel.setBorder(new EmptyBorder(0, 0, 0, 5));

        final Color bg = isSelected ? UIUtil.getListSelectionBackground(true) : UIUtil.getListBackground();
        panel.setBackground(bg);

        // Generator actions show their generator name, not their presentation text, and their
        // label is built by the base model's createActionLabel.
        if (value instanceof SimpleGeneratorAction) {
          final SimpleGeneratorAction generatorAction = (SimpleGeneratorAction)value;
          final String generatorName = generatorAction.getGeneratorName();

          final Presentation templatePresentation = generatorAction.getTemplatePresentation();
          final Icon icon = templatePresentation.getIcon();

          DataContext dataContext = createDataContextForComponent();
          // Updating the action against a fresh data context before painting lets the foreground
          // colour show whether the action is currently enabled.
          final AnActionEvent event = GotoActionModel.updateActionBeforeShow(generatorAction, dataContext);
          final Color fg = GotoActionModel.defaultActionForeground(isSelected, event.getPresentation());
          final JLabel actionLabel = createActionLabel(generatorAction, generatorName, fg, bg, icon);

          panel.add(actionLabel, BorderLayout.WEST);
        }
        else {
          final Icon icon;
          final String text;
          final Color fg;
          if (value instanceof AnAction) {
            final Icon actionIcon = ((AnAction)value).getTemplatePresentation().getIcon();
            // An empty icon stands in for actions with none, so their text lines up with entries
            // that have icons.
            icon = actionIcon != null ? actionIcon : IconUtil.getEmptyIcon(false);
            // The reload action gets the fixed label so the cell text matches the name that
            // getNames gave it.
            text = value instanceof ReloadGeneratorsAction ? RELOAD_ACTION_TEXT : ((AnAction)value).getTemplatePresentation().getText();
            DataContext dataContext = createDataContextForComponent();
            final AnActionEvent event = GotoActionModel.updateActionBeforeShow((AnAction)value, dataContext);
            fg = GotoActionModel.defaultActionForeground(isSelected, event.getPresentation());
          }
          else {
            // Values that are not actions are painted as plain text with standard list colours.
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
  public String[] getNames(boolean showHiddenTasks) {
    final ArrayList<String> generatorsNames = new ArrayList<>();
    DataContext dataContext = getDataContext();
    if (dataContext != null) {
      getOriginActionsGroup();
      // The flag decides whether hidden generators are listed, following the popup's show-hidden
      // check box.
      final AnAction[] actions = GeneratorsActionGroup.getChildren(dataContext, showHiddenTasks);
      for (AnAction action : actions) {
        if (action instanceof SimpleGeneratorAction) {
          generatorsNames.add(((SimpleGeneratorAction)action).getGeneratorName());
        }
        else if (action instanceof ReloadGeneratorsAction) {
          generatorsNames.add(RELOAD_ACTION_TEXT);
        }
        else if (!(action instanceof Separator)) {
          generatorsNames.add(action.getTemplatePresentation().getText());
        }
      }
    }
    return ArrayUtilRt.toStringArray(generatorsNames);
  }

  @NotNull
  public Object[] getElementsByName(@NotNull String generatorName, boolean showHidden, @NotNull String pattern) {
    DataContext dataContext = getDataContext();
    if (dataContext != null) {
      final AnAction[] actions = GeneratorsActionGroup.getChildren(dataContext, showHidden);
      // A lone DummyReloadingAction is returned whatever name was asked for, so the popup can show
      // the placeholder while generators are still loading.
      if (actions.length == 1 && actions[0] instanceof GeneratorsActionGroup.DummyReloadingAction) {
        return new AnAction[] { actions[0] };
      }
      for (AnAction action : actions) {
        if (action != null) {
          // Generators are compared by action id derived from the name, not by the name itself;
          // the first match is returned as a one-element array.
          if (GeneratorsModuleCache.getActionId(generatorName).equals(getActionId(action))) {
            return new AnAction[] { action };
          }
          else if (action instanceof ReloadGeneratorsAction && RELOAD_ACTION_TEXT.equals(generatorName)) {
            return new AnAction[] { action };
          }
        }
      }
    }
    return AnAction.EMPTY_ARRAY;
  }

  @Nullable
  public String getFullName(@NotNull Object element) {
    return getElementName(element);
  }

  /**
   * Gives the same names as getNames, so an element shown in the list maps back to the name it was
   * found by; any other object gives null.
   */
  public String getElementName(@NotNull Object element) {
    if (element instanceof SimpleGeneratorAction) {
      return ((SimpleGeneratorAction)element).getGeneratorName();
    }
    else if (element instanceof ReloadGeneratorsAction) {
      return RELOAD_ACTION_TEXT;
    }
    else if (element instanceof AnAction) {
      return ((AnAction)element).getTemplatePresentation().getText();
    }
    else {
      return null;
    }
  }

  protected GeneratorsActionGroup getOriginActionsGroup() {
    return (GeneratorsActionGroup)super.getOriginActionsGroup();
  }

  @Override
  public boolean matches(@NotNull String name, @NotNull String pattern) {
    // The loading entry matches any pattern, so it stays visible while the user types.
    return GeneratorsActionGroup.LOADING_GENERATORS.equals(name) || super.matches(name, pattern);
  }

  @Nullable
  @Override
  protected Pattern compilePattern(String pattern) {
    // Uses the same pattern builder as the rake tasks popup, so both popups filter input the same
    // way.
    return RakeTasksPopupModel.buildColumnSeparatedPattern(pattern);
  }

  /**
   * True: an empty pattern lists every item rather than none.
   */
  public boolean setShowAllItemsForEmptyPattern() {
    return true;
  }

}
