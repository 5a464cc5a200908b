/*
 * Action that opens the platform new-project dialog with RubyMineNewProjectStep as its root step.
 * Because it extends DumbAwareAction, it stays available while indexing runs.
 */
package org.jetbrains.plugins.ruby.module;

import com.intellij.ide.util.projectWizard.AbstractNewProjectDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.DumbAwareAction;

import org.jetbrains.annotations.NotNull;

public class RubyMineNewProjectAction extends DumbAwareAction {

  @Override
  public void actionPerformed(@NotNull final AnActionEvent e) {
    // The anonymous subclass only supplies the root step. The dialog's layout and flow are left to
    // AbstractNewProjectDialog.
    AbstractNewProjectDialog dialog = new AbstractNewProjectDialog() {
      @Override
      protected DefaultActionGroup createRootStep() {
        return new RubyMineNewProjectStep();
      }
    };
    dialog.show();
  }
}
