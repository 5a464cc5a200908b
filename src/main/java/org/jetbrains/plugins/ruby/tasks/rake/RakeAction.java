/*
 * Defines an IDE action bound to one full rake command string. update hides the action unless the
 * context module has Ruby support and its rake task cache knows the command. It enables the action
 * only when a Ruby SDK is found, and fills the text, description and icon from the cached task.
 * actionPerformed first confirms that the command is still in the module's cached task list. It
 * then either runs the task with default parameters or collects arguments in a dialog before
 * calling RakeUtil.runRakeTask; otherwise it shows an error dialog.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.tasks.rake.actions.RakeTasksPopupAction;
import org.jetbrains.plugins.ruby.tasks.rake.task.CommonRakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeDialogs;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.jetbrains.plugins.ruby.tasks.rake.task.SimpleRailsRakeActionPanel;

public class RakeAction extends AnAction implements DumbAware {
  /**
   * The command is also passed to the superclass as the initial action text; update replaces that
   * text with the task's presentable name.
   */
  @NotNull private final String myTaskFullCmd;

  public RakeAction(@NotNull String fullCommand) {
    super(fullCommand);
    myTaskFullCmd = fullCommand;
  }

  @NotNull
  public String getTaskFullCmd() {
    return myTaskFullCmd;
  }

  /**
   * Every module lookup in this class goes through this method, so an override changes it
   * everywhere.
   */
  @Nullable
  protected Module getModule(@NotNull DataContext dataContext) {
    return RakeActionsUtil.getContextModule(dataContext);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Module module = getModule(e.getDataContext());
    // These assertions are evaluated only when the JVM runs with assertions enabled.
    assert null != module;
    assert !module.isDisposed();
    String expectedTaskCmd = myTaskFullCmd;

    RakeTaskModuleCache cache = RakeTaskModuleCache.getInstance(module);
    List<RakeTask> taskList = cache.getRakeTaskCmdsList();
    // A null list is treated like a missing command and ends in the error dialog below.
    if (taskList != null) {
      for (RakeTask task : taskList) {
        // Matching is exact string equality on the full command.
        if (expectedTaskCmd.equals(task.getFullCommand())) {
          executeTask(module, e.getDataContext());
          return;
        }
      }
    }

    String msg = RBundle.message("action.registered.shortcut.execute.invalid.raketask.msg", expectedTaskCmd, module.getName());
    String title = RBundle.message("action.registered.shortcut.execute.disabled.title");
    Messages.showErrorDialog(msg, title);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    updateAction(e.getDataContext(), e.getPresentation());
  }

  public void updateAction(@NotNull DataContext dataContext, @NotNull Presentation presentation) {
    final Module module = getModule(dataContext);

    // The enabled state depends only on the SDK, independently of visibility, so a visible action
    // can still be disabled.
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    boolean isVisible = RModuleUtil.getInstance().hasRubySupport(module);

    if (isVisible) {
      RakeTask task = getTask(module);
      if (task == null) {
        // A Ruby module whose cache has no task for this command hides the action.
        isVisible = false;
      }
      else {
        presentation.setText(task.getPresentableName());
        presentation.setDescription(task.getDescription());
        // Tasks without a provided description get a separate icon so they stand out in menus.
        presentation.setIcon(task.isDescriptionProvided() ?
                             RubyIcons.Rake.Rake_runConfiguration : RubyIcons.Rake.Undocumented_task);
      }
    }
    presentation.setVisible(isVisible);
    presentation.setEnabled(sdk != null);
  }

  @Nullable
  public RakeTask getTask(@NotNull Module module) {
    // A disposed module returns null instead of touching its cache.
    if (module.isDisposed()) return null;
    RakeTaskModuleCache taskModuleCache = RakeTaskModuleCache.getInstance(module);
    return taskModuleCache.getTaskBy(myTaskFullCmd);
  }

  @Nullable
  public RakeTask getTask(@NotNull DataContext dataContext) {
    Module module = getModule(dataContext);
    // Unlike the module overload, this one requires a module in the context.
    assert module != null;
    return getTask(module);
  }

  protected void executeTask(@NotNull Module module, @NotNull DataContext originalDataContext) {
    // The flag is read under the name of the popup action's data key; anything other than a
    // Boolean true, including an absent value, leads to the dialog below.
    Object useDefaultParamsOption = originalDataContext.getData(RakeTasksPopupAction.USE_DEFAULT_RAKE_TASK_PARAMS.getName());

    // With default params the dialog is skipped; otherwise a cancelled dialog aborts the run
    RakeActionPanel rakeActionPanel;
    if (useDefaultParamsOption instanceof Boolean && (Boolean)useDefaultParamsOption) {
      rakeActionPanel = null;
    }
    else {
      rakeActionPanel = showTaskArgumentsAndEnvDialog(module, originalDataContext);
      if (rakeActionPanel == null)return;
    }

    RakeUtil.runRakeTask(myTaskFullCmd, module, rakeActionPanel);
  }

  @Nullable
  protected RakeActionPanel showTaskArgumentsAndEnvDialog(@NotNull Module module, @NotNull DataContext dataContext) {
      final RakeActionPanel actionPanel = createActionPanel(module, dataContext);

      // Any existing rake run configuration for this module and command is passed to the dialog;
      // it may be null.
      final RunnerAndConfigurationSettings settings = RakeUtil.findExistingRakeRunConfFor(module, myTaskFullCmd);
      // The module name is added to the title only when the module is part of a multi-module
      // project.
      String title = RModuleUtil.getInstance().isInMultiProject(module) ?
                     RBundle.message("rake.action.execute.task.dialog.title.ex", myTaskFullCmd, module.getName()) :
                     RBundle.message("rake.action.execute.task.dialog.title", myTaskFullCmd);

      // Only the OK exit code returns the filled panel; every other exit code yields null, which
      // executeTask treats as cancellation.
      if (RakeDialogs.showDialog(module, title, actionPanel, settings) == DialogWrapper.OK_EXIT_CODE) {
        return actionPanel;
      }

    return null;
  }

  @NotNull
  protected RakeActionPanel createActionPanel(@NotNull Module module, DataContext dataContext) {
    // The assertion relies on the command being in the module's cache, which actionPerformed
    // checks against its task list before this is reached.
    RakeTask task = getTask(module);
    assert task != null;

    // Rails modules get a panel built from the task and module; other modules get one built from
    // the description only.
    if (RailsFacetUtil.hasRailsSupport(module)) {
      return new SimpleRailsRakeActionPanel(task, module);
    }
    return new CommonRakeActionPanel(task.getDescription());
  }
}
