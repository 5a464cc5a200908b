/*
 * Adds a step text field to the migration version panel, so the rows run: arguments, trace, Rails
 * environment, version, then step. Reset and apply chain to the superclass before handling the
 * step. The step is read back only from rake run configurations but is written into the
 * environment map of any Ruby configuration.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task.special;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JLabel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

/**
 * Panel of a migration task that also takes a number of steps.
 */
public class TaskWithVersionAndStepPanel extends TaskWithVersionPanel {
  private final JTextField myStep = new JTextField();

  public TaskWithVersionAndStepPanel(@NotNull final RakeTask task, @Nullable final VirtualFile context, @NotNull final Module module) {
    // The superclass constructors run first and add their rows, so the step row, added afterwards,
    // comes last in the grid.
    super(task, context, module);
    TaskUIUtil.initRailsDBStepTF_Component(myStep);
    addRow(new JLabel(RBundle.message("tasks.dialog.migration.step")), myStep);
  }

  @Override
  public void resetFrom(@NotNull final AbstractRubyRunConfiguration configuration) {
    super.resetFrom(configuration);
    if (configuration instanceof RakeRunConfiguration) {
      TaskUIUtil.preselectStepFromConfiguration((RakeRunConfiguration)configuration, myStep);
    }
  }

  @Override
  public void applyTo(@NotNull final AbstractRubyRunConfiguration configuration) {
    super.applyTo(configuration);
    TaskUIUtil.applyMigrationStepInfo(configuration.getEnvs(), myStep);
  }
}
