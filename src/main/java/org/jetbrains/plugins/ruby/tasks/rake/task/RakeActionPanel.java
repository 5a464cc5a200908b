package org.jetbrains.plugins.ruby.tasks.rake.task;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * The options a user picks in the dialog shown before a rake or Capistrano task runs: filled from
 * the task's saved run configuration, then applied to the configuration that runs.
 */
public abstract class RakeActionPanel {
  /**
   * The component the dialog shows as its center, holding the fields that resetFrom fills and
   * applyTo reads.
   */
  @NotNull
  public abstract JComponent getContentPane();

  /** Shows the choices of a saved run configuration of the task. */
  public abstract void resetFrom(@NotNull AbstractRubyRunConfiguration configuration);

  /** Puts the choices into the run configuration that will run the task. */
  public abstract void applyTo(@NotNull AbstractRubyRunConfiguration configuration);
}
