/*
 * Extends the common rake task panel with a Rails environment combo box, filled from the task's
 * full command and the module, and added as a row after the arguments and trace rows. Its reset
 * and apply calls run the inherited ones first. Reset then reads the environment only from a rake
 * run configuration, and apply writes it into the configuration's environment variables.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task;

import com.intellij.openapi.module.Module;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.task.special.TaskUIUtil;

/**
 * Panel of a rake task in a Rails module: the common options and the Rails environment to run in.
 */
public class SimpleRailsRakeActionPanel extends CommonRakeActionPanel {
  protected final JComboBox myRailsEnvironment = new JComboBox();

  public SimpleRailsRakeActionPanel(@NotNull final RakeTask task, @NotNull final Module module) {
    super(task.getDescription());
    TaskUIUtil.initRailsEnvsCB_Component(task.getFullCommand(), myRailsEnvironment, module);
    addRow(new JLabel(RBundle.message("tasks.dialog.rails.environment")), myRailsEnvironment);
  }

  @Override
  public void resetFrom(@NotNull final AbstractRubyRunConfiguration configuration) {
    super.resetFrom(configuration);
    if (configuration instanceof RakeRunConfiguration) {
      TaskUIUtil.setEnvFromRunConfiguration((RakeRunConfiguration)configuration, myRailsEnvironment);
    }
  }

  @Override
  public void applyTo(@NotNull final AbstractRubyRunConfiguration configuration) {
    super.applyTo(configuration);
    // Unlike resetFrom, this writes into the env map of any Ruby run configuration, not only rake
    // ones.
    TaskUIUtil.applyTaskEnvironmentInfo(configuration.getEnvs(), myRailsEnvironment);
  }
}
