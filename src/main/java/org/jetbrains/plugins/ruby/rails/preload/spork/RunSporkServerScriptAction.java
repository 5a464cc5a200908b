/*
 * Starts a Spork server for the Ruby module in the current context. update shows the action only
 * when the module's SDK has the spork gem, and checkPrerequisites rejects remote SDKs, a missing
 * gem or a missing spork executable, each with an error dialog. doActionPerformed saves all
 * documents and asks for a test framework and a bootstrap flag in a dialog. It stores the
 * framework as the module's last used one and passes everything to runSporkScript. That method
 * reuses a Spork run configuration matched by framework, default name and module, or creates a
 * temporary one, then runs it.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ApplicationNamesInfo;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;

import icons.RubyIcons;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.bundler.BundleExecSettings;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.spork.run.SporkServerRunConfiguration;
import org.jetbrains.plugins.ruby.rails.preload.spork.run.SporkServerRunConfigurationFactory;
import org.jetbrains.plugins.ruby.rails.preload.spork.run.SporkServerRunConfigurationType;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.actions.RubyScriptAction;
import org.jetbrains.plugins.ruby.ruby.module.RubyModuleSettings;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RunSporkServerScriptAction extends RubyScriptAction {
  /**
   * Ruby interpreter option that puts the test directory on the load path. It is added only for
   * Test::Unit, and only when the module is a Rails app or has a "test" folder.
   */
  private static final String ITEST = "-Itest";

  public RunSporkServerScriptAction() {
    getTemplatePresentation().setIcon(RubyIcons.Ruby.Configuration.Run_spork_server);
  }

  @Override
  public void update(@NotNull final AnActionEvent event) {
    // The base class's enabled and visible state is overwritten below: both depend only on whether
    // the spork gem is installed in the module's Ruby SDK.
    super.update(event);

    final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    event.getPresentation().setEnabledAndVisible(PreLoadUtil.isSporkGemInstalled(sdk));
  }

  @Override
  protected boolean checkPrerequisites(final AnActionEvent e) {
    if (!super.checkPrerequisites(e)) {
      return false;
    }

    // The asserts assume that a module and an SDK exist once the base checks have passed.
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    assert module != null;

    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    assert sdk != null;

    // Checks run in order and stop at the first failure, so a remote SDK is reported before a
    // missing gem or a missing script.
    if (RubyRemoteInterpreterManager.getInstance().isRemoteSdk(sdk)) {
      final String msg = RBundle.message("spork.run.error.remote.sdk", sdk.getName());
      Messages.showErrorDialog(module.getProject(), msg, getErrorTitle());
      return false;
    }

    if (!PreLoadUtil.isSporkGemInstalled(sdk)) {
      final String msg = RBundle.message("spork.run.error.gem.not.installed", sdk.getName());
      Messages.showErrorDialog(module.getProject(), msg, getErrorTitle());
      return false;
    }

    // The same lookup is repeated in doActionPerformed, which asserts that it still finds a file.
    final File scriptFile = getSporkServerScript(module);

    if (scriptFile == null) {
      final String msg = RBundle.message("spork.run.error.bin.script.not.found", sdk.getName());
      Messages.showErrorDialog(module.getProject(), msg, getErrorTitle());
      return false;
    }
    return true;
  }

  @Override
  protected void doActionPerformed(@NotNull final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    assert module != null;

    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    assert sdk != null;
    final File scriptFile = getSporkServerScript(module);

    assert scriptFile != null;

    // Saving first means the spawned server reads the current editor contents from disk.
    FileDocumentManager.getInstance().saveAllDocuments();
    final SporkLaunchOptionsDialog dialog = new SporkLaunchOptionsDialog(module);

    dialog.pack();
    // On Cancel nothing runs and the module's last used framework is left unchanged.
    if (dialog.showAndGet()) {
      final SupportedTestFramework selectedFramework = dialog.getSelectedFramework();
      final RubyModuleSettings settings = RubyModuleSettings.getInstance(module);
      settings.setSporkLastUsedTestFramework(selectedFramework);
      runSporkScript(module, scriptFile.getPath(), selectedFramework, dialog.shouldPerformBootstrap());
    }
  }

  private static void runSporkScript(@NotNull final Module module, final String scriptPath,
                                     final SupportedTestFramework testFramework,
                                     final boolean performBootstrap) {
    // Bootstrap flags go to the spork script, and the -Itest flag goes to the Ruby interpreter.
    // The interpreter list is applied only when a new configuration is created, so an existing one
    // keeps its own Ruby args.
    final ArrayList<String> bootstrapParamAppendList = new ArrayList<String>();
    final ArrayList<String> itestArgsList = new ArrayList<String>();
    if (testFramework == SupportedTestFramework.TEST_UNIT) {
      if (RailsApp.fromModule(module) != null || contentRootsContainTestsDir(module)) {
        itestArgsList.add(ITEST);
      }
    }
    if (performBootstrap) {
      bootstrapParamAppendList.add("--bootstrap");
    }
    // With bootstrap chosen this is {"--bootstrap"}; otherwise it is an empty array.
    final String[] sporkArgs = ArrayUtilRt.toStringArray(bootstrapParamAppendList);

    final RunManager runManager = RunManager.getInstance(module.getProject());
    final RunnerAndConfigurationSettings confSettings = findExistingSporkRunConfFor(module, testFramework);
    if (confSettings != null) {
      final SporkServerRunConfiguration runConfiguration = (SporkServerRunConfiguration)confSettings.getConfiguration();
      final String scriptArgs = RunConfigurationUtil.argsToString(sporkArgs);
      // A temporary configuration is overwritten without asking. A permanent one is changed only
      // when its script path or arguments differ and the user agrees.
      if (confSettings.isTemporary()) {
        // For temporary never prompt user.
        updateSettings(runConfiguration, module, scriptPath, scriptArgs);
      }
      else {
        final boolean settingsNeedToBeUpdated = isUpdateSettingsRequired(runConfiguration, scriptPath, scriptArgs);
        if (settingsNeedToBeUpdated) {
          final String msg = RBundle.message("spork.run.settings.needed.to.be.updated",
                                             ApplicationNamesInfo.getInstance().getFullProductName(), runConfiguration.getName());
          final String title = RBundle.message("spork.run.settings.title");
          // Any answer other than the first button returns without updating or running the
          // configuration.
          if (Messages.showYesNoDialog(module.getProject(), msg, title, Messages.getWarningIcon()) != 0) {
            return;
          }
          updateSettings(runConfiguration, module, scriptPath, scriptArgs);
        }
      }
      // Only the configured working directory is used here; when it is empty, no refresh callback
      // is attached. The new-configuration branch instead falls back to the suggested directory.
      final String workingDirectory = runConfiguration.getWorkingDirectory();
      final String dirToRefresh = StringUtil.isEmpty(workingDirectory) ? null : workingDirectory;
      ApplicationManager.getApplication().runReadAction(new Runnable() {
        @Override
        public void run() {
          RunConfigurationUtil.executeConfiguration(runManager, confSettings, refreshCallBack(dirToRefresh));
        }
      });
    }
    else {
      ApplicationManager.getApplication().runReadAction(new Runnable() {
        @Override
        public void run() {
          // The default name is used so that findExistingSporkRunConfFor can match this
          // configuration on a later run.
          final SporkServerRunConfigurationFactory factory = SporkServerRunConfigurationType.getInstance().getFactory();
          final RunnerAndConfigurationSettings settings =
            factory.createConfigurationSettings(module, getDefaultSporkServerConfName(testFramework, module), scriptPath, sporkArgs,
                                                testFramework);
          final SporkServerRunConfiguration runConfiguration = (SporkServerRunConfiguration)settings.getConfiguration();

          // The working directory is filled in before getDirToRefresh reads it, so the refresh
          // target and the process directory agree.
          determineAndSetWorkDirectory(module, runConfiguration);

          if (BundlerUtil.isBundlerRuntimeEmulationEnabled(module)) {
            BundleExecSettings.putTo(runConfiguration, BundleExecSettings.createSettings(true));
          }

          // The extra interpreter args are appended after any default args with one space between
          // them. With empty defaults they replace the defaults outright.
          final String defaultRubyArgs = runConfiguration.getRubyArgs();
          final String rubyInterpreterArgs = RunConfigurationUtil.argsToString(ArrayUtilRt.toStringArray(itestArgsList));
          if (!StringUtil.isEmpty(rubyInterpreterArgs)) {
            runConfiguration.setRubyArgs(StringUtil.isEmpty(defaultRubyArgs) ? rubyInterpreterArgs : defaultRubyArgs + ' ' + rubyInterpreterArgs);
          }

          // Registered as temporary, so if a later run finds it, the isTemporary branch updates it
          // without prompting.
          runManager.setTemporaryConfiguration(settings);

          JRubySdkUtil.enableObjectSpaceIfNotOverriddenByUser(runConfiguration);
          final String dirToRefresh = getDirToRefresh(module, runConfiguration);

          RunConfigurationUtil.executeConfiguration(runManager, settings, refreshCallBack(dirToRefresh));
        }
      });
    }
  }

  /**
   * Strings are compared exactly, so any difference in spacing or order of the arguments counts as
   * a change. A null stored path or args also yields true.
   */
  private static boolean isUpdateSettingsRequired(@NotNull final SporkServerRunConfiguration runConfiguration,
                                                  @NotNull final String scriptPath,
                                                  @NotNull final String scriptArgs) {
    if (!scriptPath.equals(runConfiguration.getScriptPath())) {
      return true;
    }
    if (!scriptArgs.equals(runConfiguration.getScriptArgs())) {
      return true;
    }
    return false;
  }

  /**
   * When bundler emulation is on, bundle exec is switched on here. It is never switched off, so a
   * configuration that already uses it keeps it.
   */
  private static void updateSettings(@NotNull final SporkServerRunConfiguration runConfiguration,
                                     @NotNull final Module module,
                                     @NotNull final String scriptPath,
                                     @NotNull final String scriptArgs) {
    runConfiguration.setScriptPath(scriptPath);
    runConfiguration.setScriptArgs(scriptArgs);
    if (BundlerUtil.isBundlerRuntimeEmulationEnabled(module)) {
      final BundleExecSettings settings = BundleExecSettings.getFrom(runConfiguration);
      settings.isBundleExecEnabled = true;
      BundleExecSettings.putTo(runConfiguration, settings);
    }
  }

  /**
   * Returns the configured working directory if it is not empty; otherwise the Rails root or first
   * content root; otherwise null, meaning no refresh.
   */
  @Nullable
  private static String getDirToRefresh(@NotNull final Module module, @NotNull final SporkServerRunConfiguration runConfiguration) {
    final String workingDirectory = runConfiguration.getWorkingDirectory();
    if (!StringUtil.isEmpty(workingDirectory)) {
      return workingDirectory;
    }
    final VirtualFile suggestedWorkDirectory = getSuggestedWorkDirectory(module);
    return suggestedWorkDirectory != null ? suggestedWorkDirectory.getPath() : null;
  }

  @Nullable
  private static ProgramRunner.Callback refreshCallBack(@Nullable final String workingDirPath) {

    // A null path yields a null callback, so the configuration runs with nothing listening for
    // termination.
    if (workingDirPath == null) {
      return null;
    }

    return new ProgramRunner.Callback() {
      @Override
      public void processStarted(RunContentDescriptor descriptor) {
        final ProcessHandler processHandler = descriptor.getProcessHandler();
        // Without a process handler there is no process to listen to, so no refresh is scheduled.
        if (processHandler == null) return;
        processHandler.addProcessListener(new ProcessAdapter() {

          @Override
          public void processTerminated(@NotNull ProcessEvent event) {
            // The refresh is asynchronous and covers the whole local file system, not just the
            // working directory; the path only decides whether this callback exists.
            LocalFileSystem.getInstance().refresh(true);
          }
        });
      }
    };
  }

  /**
   * Looks only for an immediate child named "test" of each content root, not for deeper folders. A
   * module with no content roots returns false.
   */
  private static boolean contentRootsContainTestsDir(@NotNull final Module module) {
    final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
    for (VirtualFile contentRoot : contentRoots) {
      if (contentRoot.findChild("test") != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only an empty or whitespace-only working directory is filled in, and it is stored with
   * platform separators. If no directory can be suggested, it stays empty.
   */
  private static void determineAndSetWorkDirectory(final Module module,
                                                   final SporkServerRunConfiguration runConfiguration) {
    if (StringUtil.isEmptyOrSpaces(runConfiguration.getWorkingDirectory())) {
      final VirtualFile moduleRoot = getSuggestedWorkDirectory(module);
      if (moduleRoot != null) {
        runConfiguration.setWorkingDirectory(FileUtil.toSystemDependentName(moduleRoot.getPath()));
      }
    }
  }

  /**
   * The Rails application root takes precedence over the module's first content root; a null
   * module gives null.
   */
  @Nullable
  private static VirtualFile getSuggestedWorkDirectory(@Nullable final Module module) {
    if (module != null) {
      final RailsApp railsApp = RailsApp.fromModule(module);
      if (railsApp != null) {
        return railsApp.getRailsApplicationRoot();
      }
      return RModuleUtil.getInstance().getFirstContentRoot(module);
    }
    return null;
  }

  /**
   * A configuration matches only if its framework, its name and its module all equal the defaults,
   * so a renamed one is not found and a fresh temporary one is created. The first match in the
   * list is returned.
   */
  @Nullable
  public static RunnerAndConfigurationSettings findExistingSporkRunConfFor(@NotNull final Module module,
                                                                           @NotNull final SupportedTestFramework testFramework) {
    for (RunnerAndConfigurationSettings confSettings : RunManager.getInstance(module.getProject()).getConfigurationSettingsList(
      SporkServerRunConfigurationType.getInstance())) {
      final SporkServerRunConfiguration configuration = (SporkServerRunConfiguration)confSettings.getConfiguration();
      if (configuration.getTestFramework() != testFramework) {
        continue;
      }
      final String configurationName = configuration.getName();
      if (getDefaultSporkServerConfName(testFramework, module).equals(configurationName) &&
          module.equals(configuration.getModule())) {
        return confSettings;
      }
    }

    return null;
  }

  /**
   * Built from a message template with the framework's presentable name and the module name.
   * Creation and lookup both use it, which is what ties the two together.
   */
  public static String getDefaultSporkServerConfName(@NotNull final SupportedTestFramework testFramework,
                                                     @NotNull final Module module) {
    return RBundle.message("spork.run.drb_server.run.conf.name", testFramework.getPresentableName(), module.getName());
  }

  /**
   * Returns null when no executable path is known, when the path is missing or is a directory, or
   * when a security manager denies the check.
   */
  @Nullable
  private static File getSporkServerScript(@NotNull final Module module) {
    final String sporkExecutable = PreLoadUtil.getSporkExecutablePath(module);
    if (sporkExecutable == null) return null;
    final File file = new File(sporkExecutable);
    try {
      return file.exists() && file.isFile() ? file : null;
    }
    catch (SecurityException ex) {
      return null;
    }
  }

  /**
   * Collects the test framework and the bootstrap choice. Its getters are valid only after init
   * has built the form.
   */
  private static class SporkLaunchOptionsDialog extends DialogWrapper {

    /**
     * Not final because it is assigned in createCenterPanel, which init() calls. The getters
     * assert that it exists.
     */
    private SporkServerLaunchSettings myForm;
    private final Module myModule;

    protected SporkLaunchOptionsDialog(final Module module) {
      super(module.getProject(), true);
      // myModule must be set before init(), because createCenterPanel reads it to build the form.
      myModule = module;
      setTitle(RBundle.message("spork.run.settings.title"));
      init();
    }

    @NotNull
    public SupportedTestFramework getSelectedFramework() {
      assert myForm != null;
      return myForm.getSelectedFramework();
    }

    public boolean shouldPerformBootstrap() {
      assert myForm != null;
      return myForm.performBootstrap();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      myForm = new SporkServerLaunchSettings(myModule);
      return myForm.getContentPane();
    }

    @NotNull
    @Override protected Action[] createActions() {
      setOKButtonText(RBundle.message("spork.run.settings.button.ok.caption"));
      // Only OK and Cancel are offered, and the OK button is given its own caption.
      return new Action[]{getOKAction(), getCancelAction()};
    }

    public JComponent getPreferredFocusedComponent() {
      assert myForm != null;
      return myForm.getPrefferedFocusedComponent();
    }
  }
}
