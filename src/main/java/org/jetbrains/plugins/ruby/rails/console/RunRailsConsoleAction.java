/*
 * Starts a Rails console for the module in the current context by building a temporary IRB run
 * configuration and executing it. update enables the action only when the module has a Ruby SDK
 * with an IRB executable and Rails support, and a console script is found. actionPerformed asks
 * the user for an environment and whether to use a preloader. It then picks the launcher script
 * through getScriptConsoleFile and builds argument lists that depend on which script was found.
 * Finally, inside a read action, it sets the working directory and runs the configuration.
 */
package org.jetbrains.plugins.ruby.rails.console;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;

import icons.RubyIcons;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.console.IrbUtil;
import org.jetbrains.plugins.ruby.console.RunIRBConsoleAction;
import org.jetbrains.plugins.ruby.console.SelectEnvironmentDialog;
import org.jetbrains.plugins.ruby.console.config.IrbRunConfiguration;
import org.jetbrains.plugins.ruby.console.config.IrbRunConfigurationFactory;
import org.jetbrains.plugins.ruby.console.config.IrbRunConfigurationType;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.actions.RailsActionsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

public class RunRailsConsoleAction extends AnAction implements DumbAware {

  /**
   * Relative path of the oldest console script, tried first in every content root before the
   * script/rails and bin/rails launchers.
   */
  private static final String SCRIPT_CONSOLE = "script/console";

  public RunRailsConsoleAction() {
    this.getTemplatePresentation().setIcon(RubyIcons.Ruby.Configuration.Ruby_script);
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Presentation presentation = e.getPresentation();
    // Visibility is handled by the shared Rails helper, while this method only decides enabled
    // state; both read the same data context.
    RailsActionsUtil.setRailsActionVisibility(e.getDataContext(), presentation);

    boolean isEnabled = false;

    DataContext context = e.getDataContext();
    Module module = RModuleUtil.getInstance().getModule(context);
    if (module != null) {
      final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      if (sdk != null) {
        final String irbFile = IrbUtil.getIRBExecutable(sdk);
        // Passing false skips the preloader lookups, so enabling depends only on a console script
        // under a content root.
        isEnabled = irbFile != null && RailsUtil.hasRailsSupportInSDKOrModule(sdk, module) &&
                    getScriptConsoleFile(module, false) != null;
      }
    }

    presentation.setEnabled(isEnabled);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    // These asserts repeat the checks update made, so the action relies on being run only while
    // enabled.
    assert module != null : "Module cannot be null here";
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    assert sdk != null : "sdk is null";
    assert RailsUtil.hasRailsSupportInSDKOrModule(sdk, module) : "No rails support found";
    final Ref<Pair<String, Boolean>> environmentRef = new Ref<Pair<String, Boolean>>();
    SelectEnvironmentDialog dialog = new SelectEnvironmentDialog(environmentRef, module);
    dialog.show();
    // A nonzero exit code means the dialog was not confirmed, so nothing is launched and
    // environmentRef is not read.
    if (dialog.getExitCode() != 0) return;
    final String environment = environmentRef.get().first;
    final ArrayList<String> commands = new ArrayList<String>();

    // The second half of the dialog result decides whether the Zeus and Spring executables are
    // tried before the scripts in the content roots.
    final VirtualFile file = getScriptConsoleFile(module, environmentRef.get().second);
    assert file != null : "File must exist here";
    String consoleScriptPath = file.getPath();

    // Launchers matched here take a console subcommand, then the environment, then "--" so the
    // prompt options go to IRB. For example, bin/rails with environment "development" gives
    // console, -e, development, --, followed by the simple-prompt arguments.
    if (consoleScriptPath.endsWith("script/rails") ||
        consoleScriptPath.endsWith("bin/rails") ||
        consoleScriptPath.endsWith("zeus") ||
        consoleScriptPath.endsWith("spring")) {
      commands.add("console");
      processEnvironment(environment, commands);
      commands.add("--");
      commands.addAll(RunIRBConsoleAction.SIMPLE_PROMPT);
    }
    else {
      // The remaining case is script/console, which is given the real IRB path through --irb=
      // instead of a subcommand.
      String irbExecutable = IrbUtil.getIrbRealExecutable(sdk);
      assert irbExecutable != null : "irb executable not found";
      String irb = "--irb=" + irbExecutable;
      commands.add(irb);
      processEnvironment(environment, commands);
    }
    // The configuration is named from the bundled console title plus the module name. It is stored
    // as temporary before execution, with the chosen script as the program and the collected
    // arguments.
    ApplicationManager.getApplication().runReadAction(() -> {
      final IrbRunConfigurationFactory factory = IrbRunConfigurationType.getInstance().getFactory();
      final RunnerAndConfigurationSettings settings =
        factory.createConfigurationSettings(module, RBundle.message("rails.console") + ": " + module.getName(),
                                            consoleScriptPath,
                                            ArrayUtilRt.toStringArray(commands), true);
      final IrbRunConfiguration runConfiguration = (IrbRunConfiguration)settings.getConfiguration();

      String workDir = RailsFacetUtil.getRailsAppHomeDirPath(module);
      // For an engine the command runs from the dummy app, matching the test/dummy prefix used for
      // the script lookup.
      if (isEngine(module)) { // engines run the console from the dummy app
        workDir += "/test/dummy";
      }
      runConfiguration.setWorkingDirectory(workDir);

      final RunManager runManager = RunManager.getInstance(module.getProject());
      runManager.setTemporaryConfiguration(settings);
      RunConfigurationUtil.executeConfiguration(runManager, settings, null);
    });
  }

  /**
   * A null environment adds no -e flag, so the script falls back to its own default environment.
   */
  private static void processEnvironment(@Nullable String environment, @NotNull ArrayList<String> commands) {
    if (environment != null) {
      commands.add("-e");
      commands.add(environment);
    }
  }

  @Nullable
  private static VirtualFile getScriptConsoleFile(@NotNull Module module, boolean useZeusServer) {
    // When a Zeus executable path resolves to an existing file it wins over every other option.
    // The lookup refreshes the local file system so that a newly created file is found.
    if (useZeusServer) {
      String scriptPath = ZeusUtil.getZeusExecutable(module, RModuleUtil.getInstance().findRubySdkForModule(module));
      VirtualFile scriptFile = scriptPath != null ? LocalFileSystem.getInstance().refreshAndFindFileByPath(scriptPath) : null;
      if (scriptFile != null) {
        return scriptFile;
      }
    }

    // Spring is tried only when the preloader option was chosen and Zeus gave no file.
    if (useZeusServer && SpringUtil.isSpringAvailable(module)) {
      String scriptPath = SpringUtil.getSpringExecutable(module, RModuleUtil.getInstance().findRubySdkForModule(module));
      VirtualFile scriptFile = scriptPath != null ? LocalFileSystem.getInstance().refreshAndFindFileByPath(scriptPath) : null;
      if (scriptFile != null) {
        return scriptFile;
      }
    }

    // For an engine the launchers are looked up inside test/dummy; script/console is always looked
    // up at the root.
    String console4Script = (isEngine(module) ? "test/dummy/" : "") + "bin/rails";
    String console3Script = (isEngine(module) ? "test/dummy/" : "") + "script/rails";

    // Roots are scanned in order, and inside each root the order is script/console, script/rails,
    // bin/rails. The first valid file wins, and null means no root held any of them.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      VirtualFile file = root.findFileByRelativePath(SCRIPT_CONSOLE);
      if (file != null && file.isValid()) {
        return file;
      }
      file = root.findFileByRelativePath(console3Script);
      if (file != null && file.isValid()) {
        return file;
      }
      file = root.findFileByRelativePath(console4Script);
      if (file != null && file.isValid()) {
        return file;
      }
    }

    return null;
  }

  /**
   * A module with no Rails app model is treated as a normal application, not an engine.
   */
  private static boolean isEngine(@NotNull Module module) {
    RailsApp app = RailsApp.fromModule(module);
    return app != null && app.isEngine();
  }
}
