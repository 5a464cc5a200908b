/*
 * Quick fix that runs a prepared docker-compose command line and then refreshes the module SDK's
 * gem copy. applyFix builds an OS process from the stored command list in the project's base
 * directory. It wraps that process in a run-content tab and schedules the tab to start later on
 * the application's event queue. The gem refresh is chained as the tab's after-completion action,
 * so it runs only once the compose command ends.
 */
package com.intellij.docker.remote.ruby.compose;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.docker.remote.ruby.RubyDockerBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunContentExecutor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.RunBundlerInstallQuickFix;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;

public class RubyDockerRebuildQuickfix extends RunBundlerInstallQuickFix {
  private static final Logger LOG = Logger.getInstance(RubyDockerRebuildQuickfix.class);
  @NotNull private final Module myModule;
  /**
   * Full argv: the first element is the executable and the rest are its arguments. The list is
   * kept as given, not copied.
   */
  @NotNull private final List<String> myCommands;
  @NotNull private final String myName;

  public RubyDockerRebuildQuickfix(@NotNull Module module, @NotNull String name, @NotNull List<String> commands) {
    super(module);
    myModule = module;
    this.myName = name;
    this.myCommands = commands;
  }

  @NotNull
  @Override
  public String getName() {
    return myName;
  }

  @Override
  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor problemDescriptor) {
    rebuildDockerImage(project);
  }

  private void rebuildDockerImage(@NotNull Project project) {
    final GeneralCommandLine commandLine = new GeneralCommandLine(myCommands);

    commandLine.setWorkDirectory(project.getBasePath());
    OSProcessHandler dockerComposeProcessHandler = null;
    try {
      dockerComposeProcessHandler = new OSProcessHandler(commandLine);
    }
    catch (ExecutionException e) {
      // A start failure is logged and the fix does nothing further, because the handler stays
      // null.
      LOG.error(e);
    }
    if (dockerComposeProcessHandler == null) return;
    final RunContentExecutor contentExecutor = new RunContentExecutor(project, dockerComposeProcessHandler)
      .withTitle(RubyDockerBundle.message("ruby.sdk.bundle.install.quick.display.name")).withAfterCompletion(() -> {
        // Reads the module's SDK at completion time, not when the fix was built; if the module has
        // no SDK, the gem refresh is skipped.
        final Sdk sdk = ModuleRootManager.getInstance(myModule).getSdk();
        if (sdk != null) {
          final RubyRemoteInterpreterManager manager = RubyRemoteInterpreterManager.getInstance();
          manager.updateGemsCopy(sdk, myModule, true);
        }
      });
    Application application = ApplicationManager.getApplication();
    application.invokeLater(() -> {
      // The invokeLater callback may run after the project is closed, so a disposed project skips
      // the run.
      if (!project.isDisposed()) {
        contentExecutor.run();
      }
    });
  }
}
