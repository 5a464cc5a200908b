/*
 * Offers one Capistrano task as an action in the context module. update shows the action only for
 * modules with Ruby support and enables it only when a Ruby SDK is found for the module.
 * actionPerformed builds a stage panel and shows it through the rake dialog together with the
 * task's existing run configuration. It starts the task only when that dialog returns OK.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.ui.DialogWrapper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.task.CapistranoTask;
import org.jetbrains.plugins.ruby.tasks.rake.RakeActionsUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeDialogs;

/**
 * Action that asks the arguments and stage of one Capistrano task, then runs it in the module of
 * the context through the task's run configuration.
 */
public class CapistranoAction extends AnAction implements DumbAware {
  @NotNull private final CapistranoTask myTask;

  public CapistranoAction(@NotNull final CapistranoTask task) {
    super(task.getPresentableName());
    myTask = task;
  }

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    final Module module = RakeActionsUtil.getContextModule(e.getDataContext());
    // With no module, or a disposed one, the action ends silently because there is nothing to run
    // the task in.
    if (module == null || module.isDisposed()) return;
    final String taskName = myTask.getName();
    final CapistranoStagedActionPanel panel = new CapistranoStagedActionPanel(taskName, myTask.getDescription(), module);
    final String title = RBundle.message("capistrano.action.execute.task.dialog.title", taskName);
    // The run configuration is looked up by task name and handed to the dialog along with the
    // panel. Any exit code other than OK cancels, and on OK the task runs with the values the
    // panel then holds.
    if (RakeDialogs.showDialog(module, title, panel, CapistranoUtil.findRunConfiguration(module, taskName)) == DialogWrapper.OK_EXIT_CODE) {
      CapistranoUtil.runCapistranoTask(taskName, module, panel);
    }
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    final Module module = RakeActionsUtil.getContextModule(e.getDataContext());
    final Presentation presentation = e.getPresentation();
    // Text and description are set again on every update from the task.
    presentation.setText(myTask.getPresentableName());
    presentation.setDescription(myTask.getDescription());
    // Visibility and enablement are decided separately, so a Ruby module without an SDK still
    // shows the action but greyed out.
    presentation.setVisible(RModuleUtil.getInstance().hasRubySupport(module));
    presentation.setEnabled(RModuleUtil.getInstance().findRubySdkForModule(module) != null);
  }
}
