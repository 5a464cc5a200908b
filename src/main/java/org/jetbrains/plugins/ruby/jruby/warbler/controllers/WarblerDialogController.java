/*
 * Drives the Warbler packaging dialog. The constructor wires config changes to file-name
 * revalidation, runs the environment check once and routes the view's fix requests to fixProblem.
 * run shows the dialog and, only when showAndGet reports confirmation, saves the config and open
 * documents, then launches warble in a background console with a stack-trace filter. Each fix
 * either invokes a settings action or installs a gem, then reruns the environment check so the
 * model pushes the new problem, or null, to its listeners.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.controllers;

import com.intellij.execution.filters.Filter;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.ArrayUtilRt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemsRunner;
import org.jetbrains.plugins.ruby.jruby.warbler.helpers.WarblerConfigHelper;
import org.jetbrains.plugins.ruby.jruby.warbler.helpers.WarblerValidatorHelper;
import org.jetbrains.plugins.ruby.jruby.warbler.model.WarblerActionModel;
import org.jetbrains.plugins.ruby.jruby.warbler.model.validation.WarblerEnvironmentProblemEnum;
import org.jetbrains.plugins.ruby.jruby.warbler.ui.dialog.WarblerDialog;
import org.jetbrains.plugins.ruby.jruby.warbler.ui.dialog.WarblerDialogListener;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.ruby.run.ConsoleRunner;
import org.jetbrains.plugins.ruby.ruby.run.MergingCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.run.RunContentDescriptorFactory;

public class WarblerDialogController {
  private static final Logger LOG = Logger.getInstance(WarblerDialogController.class);

  private final WarblerActionModel model;
  private final WarblerDialog view;

  public WarblerDialogController(final @NotNull WarblerActionModel model, final @NotNull WarblerDialog view) {
    this.model = model;
    this.view = view;
    // Every config change stores a fresh checkConfig result on the model. The check is not run
    // here at construction, so the config problem stays null until the first change event.
    this.model.getConfig().addWarblerConfigChangedListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        model.setConfigProblem(WarblerValidatorHelper.checkConfig(model.getConfig()));
      }
    });
    // The environment is checked once here and rechecked only at the end of fixProblem.
    this.model.setEnvironmentProblem(WarblerValidatorHelper.checkEnvironment(this.model.getModule()));

    this.view.addWarblerDialogListener(new WarblerDialogListener() {
      public void fixActionPerformed(final @NotNull WarblerEnvironmentProblemEnum warblerEnvironmentProblemEnum) {
        fixProblem(warblerEnvironmentProblemEnum);
      }
    });
  }

  public void run() {
    if (view.showAndGet()) {
      final Sdk jrubySdk = ModuleRootManager.getInstance(model.getModule()).getSdk();
      assert jrubySdk != null;

      // saveConfig runs before warble starts, so warble sees the settings just edited. If saving
      // throws IOException, the launch below is skipped and the error dialog is shown instead.
      try {
        /* write data from model to file */
        WarblerConfigHelper.saveConfig(model.getModule(), model.getConfig());

        /* run command */
        final String[] cmdArgs = model.getConfig().isTrace() ? new String[]{"-t"} : ArrayUtilRt.EMPTY_STRING_ARRAY;
        // The only extra argument is -t when trace is on; otherwise the list is empty. The
        // provider is bound to the module's JRuby SDK.
        final MergingCommandLineArgumentsProvider argumentsProvider =
          new MergingCommandLineArgumentsProvider(cmdArgs, null, null, null, jrubySdk);

        Filter[] filters = {new RStackTraceFilter(model.getModule())};

        // Unsaved editor changes are flushed first so the packaged files match what the user sees.
        FileDocumentManager.getInstance().saveAllDocuments();
        // Launches warble through the JRuby SDK as a background task with progress, from the
        // module directory path, with pinned tabs and the stack-trace filter attached to the
        // console.
        GemsRunner.runGemScriptInConsoleAndRefreshModule(model.getModule(),
                                                         jrubySdk,
                                                         RBundle.message("warbler.dialog.caption"),
                                                         null,
                                                         ConsoleRunner.ProcessLaunchMode.BACKGROUND_TASK_WITH_PROGRESS,
                                                         "warbler",
                                                         null,
                                                         "warble",
                                                         WarblerConfigHelper.getModuleDir(model.getModule()).getPath(),
                                                         argumentsProvider,
                                                         new RunContentDescriptorFactory.PinTabsFactory(),
                                                         filters,
                                                         null,
                                                         true,
                                                         null);
      } catch (IOException e) {
        LOG.error(e.getMessage(), e);

        // The message embeds the exception text and is shown against the module's project.
        final String errorMessage = RBundle.message("warbler.config.patching.error", e.getMessage());
        Messages.showErrorDialog(model.getModule().getProject(), errorMessage, RBundle.message("warbler.dialog.error.title"));
      }

    }
  }

  /**
   * Installs the named gem into the module's SDK. It is reached from fixProblem only for the two
   * gem problems, which checkEnvironment reports only after finding a non-null SDK, so the assert
   * holds on that path.
   */
  protected void installGem(final @NotNull String gemName) {
    Module module = model.getModule();
    Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
    assert sdk != null;
    RailsUtil.installGemSupport(sdk, module, null, gemName, null);
  }

  /**
   * Invokes a registered action the way a menu would. The event uses the model's DataContext and
   * the place "unknown", and the action is performed only if its update leaves it enabled and
   * visible.
   */
  protected void executeAction(final @NotNull String actionId) {
    final AnAction action = ActionManager.getInstance().getAction(actionId);
    final AnActionEvent e = AnActionEvent.createFromAnAction(action, null, "unknown", model.getDataContext());
    // Both update calls must run before actionPerformed so the presentation reflects the current
    // data context; skipping them could run a disabled action.
    action.beforeActionPerformedUpdate(e);
    action.update(e);
    if (e.getPresentation().isEnabled() && e.getPresentation().isVisible()) {
      action.actionPerformed(e);
    }
  }

  /**
   * Maps each problem kind to its fix. Any other value, including null, gets no fix, but the
   * environment is still rechecked.
   */
  protected void fixProblem(WarblerEnvironmentProblemEnum problem) {
    if (problem == WarblerEnvironmentProblemEnum.WRONG_SDK) {
      executeAction("GemRequirements.ShowSettings");
    } else if (problem == WarblerEnvironmentProblemEnum.RAILS_NOT_FOUND) {
      installGem("rails");
    } else if (problem == WarblerEnvironmentProblemEnum.WARBLER_NOT_FOUND) {
      installGem("warbler");
    }

    // The recheck runs right after the fix call returns and reaches listeners through
    // setEnvironmentProblem.
    model.setEnvironmentProblem(WarblerValidatorHelper.checkEnvironment(model.getModule()));
  }
}
