/*
 * Static entry point that runs a Ruby script in an IDE console. It first validates the SDK and
 * stops if validation fails. For SDKs not managed through shims it puts the interpreter path in
 * front of the script arguments. Everything is then passed to ConsoleRunner.run, with the project
 * taken from the module.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.version.management.ShimsBasedVersionManagerHandler;

public class RubyScriptRunner {
  private RubyScriptRunner() {
  }

  public static void runRubyScriptInConsole(@Nullable ProcessListener processListener,
                                            @Nullable Filter[] consoleFilters,
                                            @Nullable AnAction[] userActions,
                                            @NotNull ConsoleRunner.ProcessLaunchMode processLaunchMode,
                                            @NotNull String consoleTitle,
                                            @NotNull RubyCommandLineArgumentsProvider provider,
                                            @Nullable RunContentDescriptorFactory descFactory,
                                            @Nullable String workingDir,
                                            @Nullable Sdk sdk,
                                            @NotNull Module module,
                                            @Nullable CmdlinePreprocessor cmdlinePreprocessor,
                                            boolean sudoNeeded) {
    // If validation fails, nothing is started and no console is opened.
    if (!RunnerUtil.validateSdkWithDialog(sdk)) return;
    // A null SDK or a shims-based SDK leaves the provider unchanged. Any other SDK has its
    // provider wrapped so that the interpreter path is merged in as a leading argument ahead of
    // those from the original provider.
    if (sdk != null && !ShimsBasedVersionManagerHandler.is(sdk)) {
      String sdkPath = RubySdkAdditionalData.getInterpreterPathFor(sdk);
      provider = new MergingCommandLineArgumentsProvider(new String[]{sdkPath}, provider, null, null, sdk);
    }
    // Only the possibly wrapped provider reaches ConsoleRunner; the remaining arguments pass
    // through unchanged.
    ConsoleRunner.run(module.getProject(), module, cmdlinePreprocessor, processListener, consoleFilters, userActions,
                                  processLaunchMode, consoleTitle, workingDir, provider, descFactory, sudoNeeded);
  }
}
