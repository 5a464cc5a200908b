/*
 * Extends the Rails rake panel with a combo box of migration versions, built by TaskUIUtil from
 * the module, the task's full command and the optional context file. The combo box is placed below
 * the Rails environment row. resetFrom and applyTo first run the inherited steps and then handle
 * the version, which is preselected only from rake run configurations but written into the
 * environment map of any configuration.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task.special;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.jetbrains.plugins.ruby.tasks.rake.task.SimpleRailsRakeActionPanel;

/**
 * Panel of a migration task: the Rails environment and the migration version to migrate to,
 * preselected from the migration file in context.
 */
public class TaskWithVersionPanel extends SimpleRailsRakeActionPanel {
  private final JComboBox myVersion = new JComboBox();

  public TaskWithVersionPanel(@NotNull final RakeTask task, @Nullable final VirtualFile context, @NotNull final Module module) {
    super(task, module);
    TaskUIUtil.initRailsDBVersionCB_Component(module, task.getFullCommand(), context, myVersion);
    addRow(new JLabel(RBundle.message("tasks.dialog.migration.version")), myVersion);
  }

  @Override
  public void resetFrom(@NotNull final AbstractRubyRunConfiguration configuration) {
    // Super first fills the common and environment fields; for a configuration that is not a rake
    // one, the version combo keeps the selection it was built with.
    super.resetFrom(configuration);
    if (configuration instanceof RakeRunConfiguration) {
      TaskUIUtil.preselectVersionFromConfiguration((RakeRunConfiguration)configuration, myVersion);
    }
  }

  @Override
  public void applyTo(@NotNull final AbstractRubyRunConfiguration configuration) {
    super.applyTo(configuration);
    TaskUIUtil.applyMigrationVersionInfo(configuration.getEnvs(), myVersion);
  }
}
