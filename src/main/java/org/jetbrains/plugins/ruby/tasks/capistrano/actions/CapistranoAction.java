package org.jetbrains.plugins.ruby.tasks.capistrano.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.task.CapistranoTask;
import org.jetbrains.plugins.ruby.tasks.rake.RakeActionsUtil;

/**
 * Action that runs one Capistrano task in the module of the context, through the task's run
 * configuration.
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
    if (module == null || module.isDisposed()) return;
    CapistranoUtil.runCapistranoTask(myTask.getName(), module, null);
  }

  @Override
  public void update(@NotNull final AnActionEvent e) {
    final Module module = RakeActionsUtil.getContextModule(e.getDataContext());
    final Presentation presentation = e.getPresentation();
    presentation.setText(myTask.getPresentableName());
    presentation.setDescription(myTask.getDescription());
    presentation.setVisible(RModuleUtil.getInstance().hasRubySupport(module));
    presentation.setEnabled(RModuleUtil.getInstance().findRubySdkForModule(module) != null);
  }
}
