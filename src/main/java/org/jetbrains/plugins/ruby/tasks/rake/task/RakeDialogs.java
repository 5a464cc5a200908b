package org.jetbrains.plugins.ruby.tasks.rake.task;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.DialogWrapper;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * The dialog in which a task's options are chosen before it runs.
 */
public final class RakeDialogs {
  /**
   * Only static methods; no instances.
   */
  private RakeDialogs() {
  }

  /**
   * Shows the panel, filled from the task's saved run configuration when there is one.
   *
   * @return the dialog's exit code, {@link DialogWrapper#OK_EXIT_CODE} when the task should run
   */
  public static int showDialog(@NotNull final Module module, @NotNull final String title, @NotNull final RakeActionPanel panel,
                               @Nullable final RunnerAndConfigurationSettings settings) {
    // With no settings, or a configuration that isn't a Ruby one, the panel keeps its defaults.
    final RunConfiguration configuration = settings == null ? null : settings.getConfiguration();
    if (configuration instanceof AbstractRubyRunConfiguration) {
      panel.resetFrom((AbstractRubyRunConfiguration)configuration);
    }
    final DialogWrapper dialog = new DialogWrapper(module.getProject()) {
      {
        setTitle(title);
        // init builds the dialog and calls createCenterPanel, so it runs after the title is set.
        init();
      }

      @Override
      protected JComponent createCenterPanel() {
        return panel.getContentPane();
      }
    };
    // show blocks until the modal dialog closes, so the exit code read next is final. The panel is
    // not applied here.
    dialog.show();
    return dialog.getExitCode();
  }
}
