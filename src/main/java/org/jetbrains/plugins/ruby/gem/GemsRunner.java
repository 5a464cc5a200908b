package org.jetbrains.plugins.ruby.gem;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.run.CmdlinePreprocessor;
import org.jetbrains.plugins.ruby.ruby.run.ConsoleRunner;
import org.jetbrains.plugins.ruby.ruby.run.MergingCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.run.RubyScriptRunner;
import org.jetbrains.plugins.ruby.ruby.run.RunContentDescriptorFactory;

/**
 * Runs the executable script of a gem in a console, with the SDK's interpreter, and refreshes the
 * module's content roots once the script ends, since such scripts write files into the module.
 */
public final class GemsRunner {
  private GemsRunner() {
  }

  /**
   * Looks the gem's script up in the SDK and the module; when it is missing, an error dialog says
   * so and nothing runs.
   *
   * @param provider   the script's own arguments and environment
   * @param onSuccess  run after the refresh when the script exits with code 0
   * @param useBundler whether the script runs in the module's bundle (bundle exec)
   */
  public static void runGemScriptInConsoleAndRefreshModule(@NotNull Module module,
                                                           @NotNull Sdk sdk,
                                                           @NotNull String consoleTitle,
                                                           @Nullable AnAction[] userActions,
                                                           @NotNull ConsoleRunner.ProcessLaunchMode processLaunchMode,
                                                           @NotNull String gemName,
                                                           @Nullable String gemVersion,
                                                           @Nullable String gemScriptName,
                                                           @Nullable String workingDir,
                                                           @NotNull RubyCommandLineArgumentsProvider provider,
                                                           @Nullable RunContentDescriptorFactory descFactory,
                                                           @Nullable Filter[] consoleFilters,
                                                           @Nullable Runnable onSuccess,
                                                           boolean useBundler,
                                                           @Nullable ProcessListener processListener) {
    RubyGemExecutionContext context = RubyGemExecutionContext.tryCreate(sdk, module, gemName);
    String scriptPath = context == null ? null : context.withGemScriptName(gemScriptName).withGemVersion(gemVersion).getScriptPath();
    if (scriptPath == null) {
      Messages.showErrorDialog(module.getProject(), RBundle.message("gems.inspection.gem.not.available", gemName, sdk.getName()),
                               consoleTitle);
      return;
    }

    MergingCommandLineArgumentsProvider scriptProvider =
      new MergingCommandLineArgumentsProvider(new String[]{scriptPath}, provider, null, null, sdk);
    CmdlinePreprocessor preprocessor = useBundler ? BundlerUtil.getBundlerPreprocessor(sdk, module) : null;

    ProcessListener listener = new ProcessAdapter() {
      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        if (processListener != null) {
          processListener.processTerminated(event);
        }
        ApplicationManager.getApplication().invokeLater(() -> {
          if (module.isDisposed()) return;
          for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
            root.refresh(false, true);
          }
          if (onSuccess != null && event.getExitCode() == 0) {
            onSuccess.run();
          }
        });
      }

      @Override
      public void startNotified(@NotNull ProcessEvent event) {
        if (processListener != null) {
          processListener.startNotified(event);
        }
      }
    };

    RubyScriptRunner.runRubyScriptInConsole(listener, consoleFilters, userActions, processLaunchMode, consoleTitle, scriptProvider,
                                            descFactory, workingDir, sdk, module, preprocessor, false);
  }
}
