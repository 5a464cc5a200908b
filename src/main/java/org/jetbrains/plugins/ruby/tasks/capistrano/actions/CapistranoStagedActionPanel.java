/*
 * Adds a stage chooser to the common rake task panel and keeps it in step with a run
 * configuration. The constructor fills the stage combo for the given task and module. resetFrom
 * loads the common fields and then the stage. applyTo writes the common fields and then the chosen
 * stage, but the stage only for configurations that carry Capistrano parameters.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.actions;

import com.intellij.openapi.module.Module;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration.CapistranoRunConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.rake.task.CommonRakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.special.TaskUIUtil;

/**
 * Panel of a Capistrano task: the common options and the stage to deploy to.
 */
public class CapistranoStagedActionPanel extends CommonRakeActionPanel {
  /** The entry that runs the task with no stage. */
  @NonNls public static final String DEFAULT_STAGE = "Default";

  /**
   * Filled by TaskUIUtil for the task and module; the stage helpers read from it and write to it.
   */
  private final JComboBox myStages = new JComboBox();

  public CapistranoStagedActionPanel(@NotNull final String taskName, @Nullable final String taskDescription, @NotNull final Module module) {
    super(taskDescription);
    // The stages are loaded before the row is added, so the combo already holds its entries when
    // it is shown.
    TaskUIUtil.initCapistranoStages_Component(taskName, myStages, module);
    addRow(new JLabel(RBundle.message("capistrano.run.configuration.stage")), myStages);
  }

  @Override
  public void resetFrom(@NotNull final AbstractRubyRunConfiguration configuration) {
    super.resetFrom(configuration);
    // The superclass is reset first, then the stage.
    TaskUIUtil.setStageFromRunConfiguration(configuration, myStages);
  }

  @Override
  public void applyTo(@NotNull final AbstractRubyRunConfiguration configuration) {
    super.applyTo(configuration);
    // Other kinds of configuration get only the common settings, since they have no stage field to
    // store.
    if (configuration instanceof CapistranoRunConfigurationParams) {
      TaskUIUtil.applyTaskStageInfo((CapistranoRunConfigurationParams)configuration, myStages);
    }
  }
}
