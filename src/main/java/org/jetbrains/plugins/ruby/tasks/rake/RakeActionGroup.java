/*
 * Builds the Rake task menu for the module found in the action's data context. The root group
 * reads the task tree from the module's RakeTaskModuleCache. Each namespace-like subtask becomes a
 * nested RakeActionGroup that carries its own subtree. update decides visibility and the loading
 * state, getChildren expands one level of the tree when asked, and createGeneratorAction maps a
 * full command to a contributed or default action.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;

import icons.RubyIcons;

import java.util.ArrayList;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class RakeActionGroup extends ActionGroup implements DumbAware {

  /**
   * Text of the disabled placeholder that is the only child while tasks are loading.
   */
  public static final String LOADING_TASKS = RBundle.message("rake.popup.loading.text");
  private static final String NAME = RBundle.message("rake.action.group.name");

  /**
   * Subtree this group shows. Null marks the root group, which reads the tree from the module
   * cache on each expansion and tracks the loading state in its text.
   */
  @Nullable
  private final RakeTask myTask;

  public RakeActionGroup() {
    this(null);
  }

  public RakeActionGroup(@Nullable final RakeTask task) {
    // The second argument makes the group a popup. The root is titled NAME and nested groups are
    // titled with their task id.
    super(task == null ? NAME : task.getId(), true);
    myTask = task;
    final Icon icon = task == null ? RubyIcons.Rake.Rake_runConfiguration : RakeIcons.RAKE_GROUP_ICON;
    getTemplatePresentation().setIcon(icon);
  }

  @Override
  public void update(@NotNull final AnActionEvent event) {
    final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());
    // The group is hidden unless the context yields a live module with a Ruby SDK.
    if (module == null || module.isDisposed() || RModuleUtil.getInstance().findRubySdkForModule(module) == null) {
      event.getPresentation().setVisible(false);
      return;
    }
    event.getPresentation().setVisible(true);
    boolean enabled = true;
    // Only the root group reflects loading. Nested groups keep their task id as text and stay
    // enabled.
    if (myTask == null) {
      if (RakeTaskModuleCache.getInstance(module).isLoadingTasks()) {
        event.getPresentation().setText(RBundle.message("rake.action.group.loading.title"));
        enabled = false;
      }
      else {
        event.getPresentation().setText(NAME);
      }
    }
    event.getPresentation().setEnabled(enabled);
  }

  @NotNull
  public AnAction[] getChildren(final AnActionEvent event) {
    // A null event yields no children. Otherwise undocumented tasks are left out.
    return event == null ? AnAction.EMPTY_ARRAY : getChildren(event.getDataContext(), false);
  }


  @NotNull
  public AnAction[] getChildren(@NotNull final DataContext dataContext, boolean showUndocumented) {
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    if (module == null || module.isDisposed()) {
      return AnAction.EMPTY_ARRAY;
    }
    final AnAction reloadAction = ReloadRakeTasksAction.getInstance();
    final RakeTaskModuleCache cache = RakeTaskModuleCache.getInstance(module);

    // While loading, a single disabled placeholder replaces the tree, and the cached tasks are not
    // read.
    if (cache.isLoadingTasks()) {
      return new AnAction[] {new DummyReloadingAction()};
    }

    final RakeTask task = myTask != null ? myTask : cache.getRakeTasks();

    // With no tree cached, only the reload action is offered, so the user can start loading.
    if (task == null) {
      return new AnAction[] {reloadAction};
    }

    final ArrayList<AnAction> myChildren = new ArrayList<>();

    for (RakeTask subTask : task.getSubTasks()) {
      if (subTask.isGroup()) {
        // A nested group builds its own children only when its getChildren is called, with its
        // subtask as myTask.
        myChildren.add(new RakeActionGroup(subTask));
      }
      else if (showUndocumented || subTask.isDescriptionProvided()) {  // Show documented actions only, unless asked for all
        final String command = subTask.getFullCommand();
        assert command != null;
        // Actions come from the cache, keyed by full command. A task with no cached action is
        // skipped without notice.
        final AnAction action = cache.getActionForTask(command);
        if (action != null) {
          myChildren.add(action);
        }
      }
    }

    // The separator and reload action are appended at every level, so each nested submenu also
    // ends with the reload action.
    myChildren.add(Separator.getInstance());
    myChildren.add(reloadAction);

    return myChildren.toArray(AnAction.EMPTY_ARRAY);
  }

  /**
   * The first extension bean whose id equals the full command supplies the action. Any other
   * command gets a plain RakeAction: with no bean for "build", a RakeAction for "build" is
   * returned.
   */
  public static AnAction createGeneratorAction(@NotNull final String fullCommand) {
    for (RakeActionBean bean : RakeActionBean.EP_NAME.getExtensionList()) {
      if (bean.id.equals(fullCommand)) {
        return bean.getAction(fullCommand);
      }
    }

    return new RakeAction(fullCommand);
  }

  /**
   * Placeholder child that does nothing when run and always shows as disabled. Its private
   * constructor limits creation to this class.
   */
  public static class DummyReloadingAction extends AnAction {

    private DummyReloadingAction() {
      super(LOADING_TASKS);
    }

    @Override
    public void actionPerformed(@NotNull final AnActionEvent e) {
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
      e.getPresentation().setEnabled(false);
    }
  }
}
