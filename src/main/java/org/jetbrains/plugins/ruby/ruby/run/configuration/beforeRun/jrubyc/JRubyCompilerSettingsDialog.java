/*
 * Modal dialog that edits a compile task's settings through a JRubyCompilerSettingsPanel. The
 * panel's validate hook enables OK only when the target path is empty or an existing directory and
 * the heap size is a positive integer. showDialog returns the panel's applied settings on OK, and
 * null on cancel or in test or headless mode.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.jrubyc;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerSettings;
import org.jetbrains.plugins.ruby.ruby.compiler.JRubyCompilerSettingsPanel;

public class JRubyCompilerSettingsDialog extends DialogWrapper {

  private JRubyCompilerSettingsPanel settingsPanel;
  private final Project project;
  private final JRubyCompileBeforeRunTask task;

  /**
   * The fields must be set before init, because init builds the center panel and that panel reads
   * project and task.
   */
  protected JRubyCompilerSettingsDialog(@Nullable Project project, @NotNull final JRubyCompileBeforeRunTask task) {
    super(project);
    this.project = project;
    this.task = task;
    setTitle(RBundle.message("run.configuration.before.run.jruby.compiler.execute"));
    init();
  }

  @Nullable
  @Override
  protected JComponent createCenterPanel() {
    // An anonymous subclass supplies the validation rule, which turns the dialog's OK button on or
    // off.
    settingsPanel = new JRubyCompilerSettingsPanel(project, task) {
      @Override
      protected void validate(String target, String heapSize) {
        File file = new File(target);
        // The same target rule as in canExecuteTask, so settings accepted here also pass that
        // check.
        boolean targetOk = StringUtil.isEmpty(target) || file.exists() && file.isDirectory();
        boolean heapOk;
        try {
          // For example "400" passes, while "0", "-5" and "4g" all disable OK.
          heapOk = Integer.parseInt(heapSize) > 0;
        }
        catch (NumberFormatException e) {
          heapOk = false;
        }
        setOKActionEnabled(targetOk && heapOk);
      }
    };

    return settingsPanel.getMainPanel();
  }

  @Nullable
  public static JRubyCompilerSettings showDialog(@NotNull Project project, @NotNull JRubyCompileBeforeRunTask task) {
    final Application application = ApplicationManager.getApplication();
    // In tests and headless runs no dialog is shown and null is returned, so configureTask returns
    // false.
    if (!application.isUnitTestMode() && !application.isHeadlessEnvironment()) {
      final JRubyCompilerSettingsDialog dialog = new JRubyCompilerSettingsDialog(project, task);
      dialog.show();
      // apply is called only on OK, so cancelling returns null and the task stays unchanged.
      return dialog.getExitCode() == DialogWrapper.OK_EXIT_CODE ? dialog.settingsPanel.apply() : null;
    }
    return null;
  }
}
