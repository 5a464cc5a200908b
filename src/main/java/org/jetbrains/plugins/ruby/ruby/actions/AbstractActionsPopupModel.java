/*
 * Supplies the list side of the action popup: matching, ordering, checkbox persistence and
 * rendering of entries for the action group named by groupId. The constructor pins a data context
 * whose project and module are fixed and whose other keys are answered by the component. Matching
 * compiles the typed text through the subclass's compilePattern and caches the result for the last
 * text seen. A name counts as a match only if it matches that pattern in full under the ORO Perl5
 * matcher. createActionLabel draws an action with a centered icon and its active shortcut.
 */
package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.execution.actions.RunConfigurationsComboBoxAction;
import com.intellij.ide.DataManager;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.ide.util.gotoByName.ChooseByNameModel;
import com.intellij.ide.util.gotoByName.CustomMatcherModel;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.LayeredIcon;
import com.intellij.util.ArrayUtilRt;

import java.awt.Color;
import java.awt.Component;
import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractActionsPopupModel implements ChooseByNameModel, DumbAware, CustomMatcherModel, Comparator<Object> {
  private final Project myProject;
  private final Component myComponent;
  /**
   * Id of the action group that updateBeforeShow updates and getOriginActionsGroup looks up.
   */
  private final String myGroupId;
  private final ActionManager myActionManager;
  /**
   * Built once at construction with the project and module fixed; see
   * createDataContextForComponent.
   */
  private final DataContext myDataContext;
  @NotNull
  private final Module myModule;

  /**
   * Cache pair with myPattern: the last pattern text and its compiled form, null until compiled or
   * when compilePattern returned null.
   */
  private Pattern myCompiledPattern;
  private String myPattern;

  /**
   * Property key, per project, under which the checkbox state is stored as "true" or "false".
   */
  @NotNull
  protected abstract String getCheckBoxStateSerializationId();

  /**
   * May return null, which makes matches reject every name for that text.
   */
  @Nullable
  protected abstract Pattern compilePattern(String pattern);

  public AbstractActionsPopupModel(@NotNull final String groupId,
                                   @NotNull final Project project,
                                   @NotNull final Module module,
                                   @NotNull final Component component) {
    myGroupId = groupId;
    myProject = project;
    myComponent = component;
    myActionManager = ActionManager.getInstance();
    myDataContext = createDataContextForComponent(component, project, module);
    myModule = module;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Override
  public int compare(@NotNull final Object o1, @NotNull final Object o2) {
    // "..." is always placed after other entries; for example, compare("...", "build") is 1 and
    // compare("build", "...") is -1. Other entries compare by full name ignoring case, so "Alpha"
    // and "alpha" compare equal.
    if ("...".equals(o1)) return 1;
    if ("...".equals(o2)) return -1;
    return StringUtil.compare(getFullName(o1), getFullName(o2), true);
  }

  @NotNull
  @Override
  public String[] getSeparators() {
    return ArrayUtilRt.EMPTY_STRING_ARRAY;
  }

  @Override
  public boolean loadInitialCheckBoxState() {
    final PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(getProject());
    // Reads the flag that saveInitialCheckBoxState stored under the subclass key.
    return propertiesComponent.isTrueValue(getCheckBoxStateSerializationId());
  }

  /**
   * Subclasses return true to list every item before anything is typed; the action then enables
   * the empty-pattern list, and matches accepts every name for empty text.
   */
  public boolean setShowAllItemsForEmptyPattern() {
    return false;
  }

  @Override
  public void saveInitialCheckBoxState(boolean state) {
    PropertiesComponent propertiesComponent = PropertiesComponent.getInstance(getProject());
    propertiesComponent.setValue(getCheckBoxStateSerializationId(), Boolean.toString(state));
  }

  @Override
  public boolean useMiddleMatching() {
    return true;
  }

  @Override
  public boolean willOpenEditor() {
    return false;
  }

  @NonNls
  @Override
  public String getHelpId() {
    return "procedures.navigating.goto.action";
  }

  protected String getActionId(@NotNull final AnAction anAction) {
    // The registered id is what createActionLabel uses to look up keymap shortcuts.
    return myActionManager.getId(anAction);
  }

  public void updateBeforeShow(AnActionEvent e) {
    // Runs the group's own update with the caller's event so its state is current before the list
    // appears.
    getOriginActionsGroup().update(e);
  }

  protected ActionGroup getOriginActionsGroup() {
    // The id must name an ActionGroup, since the looked-up action or stub is cast without a check.
    return (ActionGroup)myActionManager.getActionOrStub(myGroupId);
  }

  @Nullable
  protected Pattern getMatchingPattern(String pattern) {
    // Example: typing "a" then "ab" compiles once per change, while repeated calls with "ab" reuse
    // the cached pattern; a null result is compiled again on the next call because the cache
    // counts as empty.
    if (!Comparing.strEqual(pattern, myPattern)) {
      myCompiledPattern = null;
      myPattern = pattern;
    }
    if (myCompiledPattern == null) {
      myCompiledPattern = compilePattern(pattern);
    }
    return myCompiledPattern;
  }

  @Override
  public boolean matches(@NotNull String name, @NotNull String pattern) {
    // Empty text matches everything only when the subclass opts in; otherwise it goes through
    // compilePattern like any other text.
    if (StringUtil.isEmpty(pattern) && setShowAllItemsForEmptyPattern()) {
      return true;
    }
    Pattern compiledPattern = getMatchingPattern(pattern);
    if (compiledPattern == null) {
      return false;
    }
    // A new matcher is used on each call; matches requires the whole name to match, so a pattern
    // with no wildcards matches only the name written out in full.
    return new Perl5Matcher().matches(name, compiledPattern);
  }

  /**
   * Builds a new context from the stored component, unlike getDataContext, which returns the one
   * built at construction.
   */
  protected DataContext createDataContextForComponent() {
    return createDataContextForComponent(myComponent, getProject(), myModule);
  }

  protected DataContext getDataContext() {
    return myDataContext;
  }

  public static DataContext createDataContextForComponent(@NotNull final Component component,
                                                          @NotNull final Project project,
                                                          @NotNull final Module module) {
    // The component's context is fetched once; the returned lambda answers PROJECT and MODULE with
    // the given values and asks that context for every other key.
    final DataContext originalDataContext = DataManager.getInstance().getDataContext(component);
    return dataId -> {
      if (CommonDataKeys.PROJECT.is(dataId)) {
        return project;
      }
      if (LangDataKeys.MODULE.is(dataId)) {
        return module;
      }
      return originalDataContext.getData(dataId);
    };
  }

  @NotNull
  protected JLabel createActionLabel(@NotNull final AnAction anAction,
                                     final String anActionName,
                                     final Color fg,
                                     final Color bg,
                                     @Nullable final Icon icon) {
    // Two layers: EMPTY_ICON on layer 0 fixes the icon size so entries line up, and the action
    // icon goes on layer 1 only if it fits inside it.
    final LayeredIcon layeredIcon = new LayeredIcon(2);
    layeredIcon.setIcon(RunConfigurationsComboBoxAction.EMPTY_ICON, 0);
    if (icon != null
        && icon.getIconWidth() <= RunConfigurationsComboBoxAction.EMPTY_ICON.getIconWidth()
        && icon.getIconHeight() <= RunConfigurationsComboBoxAction.EMPTY_ICON.getIconHeight()) {
      // Centers the icon: with an empty icon 16 wide and an action icon 12 wide, the x offset is
      // (16 - 12) / 2 = 2; icons larger than the empty icon are left out.
      layeredIcon.setIcon(icon, 1,
                          (-icon.getIconWidth() + RunConfigurationsComboBoxAction.EMPTY_ICON.getIconWidth()) / 2,
                          (RunConfigurationsComboBoxAction.EMPTY_ICON.getIconHeight() - icon.getIconHeight()) / 2);
    }
    final ShortcutSet shortcutSet = KeymapUtil.getActiveKeymapShortcuts(getActionId(anAction));
    final Shortcut[] shortcuts = shortcutSet.getShortcuts();
    final String shortcutText = KeymapUtil.getPreferredShortcutText(shortcuts);

    // Example: name "Run" with shortcut text "Ctrl+R" becomes "Run (Ctrl+R)"; with no shortcut the
    // name is left unchanged.
    final String actionName = anActionName + (StringUtil.isNotEmpty(shortcutText) ? " (" + shortcutText + ")" : "");
    final JLabel actionLabel = new JLabel(actionName, layeredIcon, SwingConstants.LEFT);

    actionLabel.setBackground(bg);
    actionLabel.setForeground(fg);

    return actionLabel;
  }

}
