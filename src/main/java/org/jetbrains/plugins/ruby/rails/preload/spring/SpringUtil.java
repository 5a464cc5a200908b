/*
 * Holds the project's persisted Spring preloader settings and the static helpers that decide
 * whether Spring may run for a module and prepare a process environment for it. The availability
 * checks look at the project option, the module's Ruby SDK (MRI, non-Windows, non-headless) and
 * the spring gem. They feed customizeSpring, which either sets DISABLE_SPRING or fills in the temp
 * path and server command in the caller's env map. configureSpringForDebug must be called on the
 * dispatch thread because it shows dialogs. It checks the home and Rails config Spring files for a
 * debugger patch, replaces the deprecated patch, or appends the current one after asking the user.
 */
package org.jetbrains.plugins.ruby.rails.preload.spring;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.BackgroundTaskUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * State is written to the project's workspace file, so these options are per project and per
 * workspace.
 */
@State(name = "SpringUtil", storages = @Storage("$WORKSPACE_FILE$"))
public final class SpringUtil implements PersistentStateComponent<Element> {

  @NonNls
  public static final String SPRING_BINARY_NAME = "spring";

  /**
   * Name of the Spring config file looked up in the user's home directory.
   */
  @NonNls
  private static final String CONFIG_FILE_NAME = ".spring.rb";

  /**
   * Key in the application-level PropertiesComponent; once true, configureSpringForDebug no longer
   * offers to patch and disables Spring for debug launches in every project.
   */
  @NonNls
  private static final String SPRING_DEBUG_PATCH_DENIED = "spring.debug.patch.denied";

  /**
   * Name of the Spring config file looked up in the Rails application's config root.
   */
  @NonNls
  private static final String PROJECT_CONFIG_FILE_NAME = "spring.rb";

  /**
   * Deprecated debug patch; it is detected and removed by exact substring match, so a copy edited
   * by hand, even only in whitespace, is neither found nor removed.
   */
  @NonNls
  private static final String OLD_CONFIG_FILE_DEBUG_PATCH = "Spring.after_fork do\n" +
                                                                "  if ENV['DEBUGGER_STORED_RUBYLIB']\n" +
                                                                "    starter = ENV['BUNDLER_ORIG_RUBYOPT'][2..-1]\n" +
                                                                "    load(starter + '.rb')\n" +
                                                                "  end\n" +
                                                                "end";

  /**
   * Current debug patch: after each Spring fork, when DEBUGGER_STORED_RUBYLIB is set, it loads
   * starter.rb from every path entry containing ruby-debug-ide; detection also uses this exact
   * text.
   */
  @NonNls
  private static final String CONFIG_FILE_DEBUG_PATCH = "Spring.after_fork do\n" +
                                                           "  if ENV['DEBUGGER_STORED_RUBYLIB']\n" +
                                                           "    ENV['DEBUGGER_STORED_RUBYLIB'].split(File::PATH_SEPARATOR).each do |path|\n" +
                                                           "      next unless path =~ /ruby-debug-ide/\n" +
                                                           "      load path + '/ruby-debug-ide/multiprocess/starter.rb'\n" +
                                                           "    end\n" +
                                                           "  end\n" +
                                                           "end";

  /**
   * Attribute names under which getState and loadState store the three boolean options.
   */
  @NonNls
  public static final String SPRING_PRE_LOADER_OPTION_FIELD = "SPRING_PRE_LOADER_OPTION";

  @NonNls
  public static final String RAKE_SPRING_PRE_LOADER_OPTION_FIELD = "RAKE_SPRING_PRE_LOADER_OPTION";

  @NonNls
  public static final String RAILS_SPRING_PRE_LOADER_OPTION_FIELD = "RAILS_SPRING_PRE_LOADER_OPTION";

  /**
   * Computed temp paths longer than this are not passed to Spring as SPRING_TMP_PATH.
   */
  private static final int MAX_SPRING_SOCKET_PATH_LENGTH = 104;

  /**
   * Project switch read by isSpringAvailable(Module) and getSpringExecutable; when false, Spring
   * is treated as unavailable.
   */
  public boolean SPRING_PRE_LOADER_OPTION = true;

  /**
   * Persisted together with the other options; none of the methods here reads it.
   */
  public boolean RAKE_SPRING_PRE_LOADER_OPTION = true;

  public boolean RAILS_SPRING_PRE_LOADER_OPTION = true;

  public static final String SPRING_TMP_PATH_VARIABLE = "SPRING_TMP_PATH";
  public static final String SPRING_SERVER_COMMAND_ENV = "SPRING_SERVER_COMMAND";
  public static final String SPRING_SERVER_COMMAND = "spring server";

  private static final Logger LOG = Logger.getInstance(SpringUtil.class);

  @NonNls
  private static final String SPRING_GEM_NAME = "spring";

  /**
   * customizeSpring and configureSpringForDebug set this variable to "true" to keep Spring out of
   * a launch.
   */
  @NonNls
  private static final String DISABLE_SPRING_VAR = "DISABLE_SPRING";
  
  @Override
  public Element getState() {
    // Each flag is written as the string "true" or "false" on one element.
    Element element = new Element("state");
    element.setAttribute(SPRING_PRE_LOADER_OPTION_FIELD, Boolean.toString(SPRING_PRE_LOADER_OPTION));
    element.setAttribute(RAKE_SPRING_PRE_LOADER_OPTION_FIELD, Boolean.toString(RAKE_SPRING_PRE_LOADER_OPTION));
    element.setAttribute(RAILS_SPRING_PRE_LOADER_OPTION_FIELD, Boolean.toString(RAILS_SPRING_PRE_LOADER_OPTION));

    return element;
  }

  @Override
  public void loadState(@NotNull Element state) {
    // Boolean.parseBoolean yields false for a missing attribute, so a saved element lacking one of
    // these attributes turns that option off instead of keeping the default true.
    SPRING_PRE_LOADER_OPTION = Boolean.parseBoolean(state.getAttributeValue(SPRING_PRE_LOADER_OPTION_FIELD));
    RAKE_SPRING_PRE_LOADER_OPTION = Boolean.parseBoolean(state.getAttributeValue(RAKE_SPRING_PRE_LOADER_OPTION_FIELD));
    RAILS_SPRING_PRE_LOADER_OPTION = Boolean.parseBoolean(state.getAttributeValue(RAILS_SPRING_PRE_LOADER_OPTION_FIELD));
  }

  public static SpringUtil getInstance(Project project) {
    return ServiceManager.getService(project, SpringUtil.class);
  }

  /**
   * Short-circuit order means the settings are read only for a non-null module, and the gem lookup
   * happens only when the project option is on.
   */
  public static boolean isSpringAvailable(@Nullable Module module) {
    return module != null
           && getInstance(module.getProject()).SPRING_PRE_LOADER_OPTION
           && isSpringGemAvailable(module);
  }

  private static boolean isSpringGemAvailable(@Nullable Module module) {
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);

    // The gem search runs last, after the cheaper SDK checks.
    return module != null
           && isSpringAvailable(sdk)
           && GemSearchUtil.findGem(module, SPRING_GEM_NAME) != null;
  }

  /**
   * Spring is only offered for an MRI SDK on a non-Windows host, and never in a headless
   * application.
   */
  private static boolean isSpringAvailable(@Nullable Sdk sdk) {
    return sdk != null
           && RubySdkUtil.isMRISdk(sdk)
           && !RubySdkUtil.getRubySdkAdditionalData(sdk).getSdkSystemAccessor().isWindows()
           && !ApplicationManager.getApplication().isHeadlessEnvironment();
  }

  /**
   * @deprecated Use the {@link #disableSpring(Map)}.
   */
  @Deprecated
  @ApiStatus.ScheduledForRemoval(inVersion = "2020.1")
  public static void disableSpring(@NotNull Map<String, String> env, @Nullable Module module) {
    // The module argument is ignored.
    disableSpring(env);
  }

  public static void disableSpring(@NotNull Map<String, String> env) {
    // Overwrites any DISABLE_SPRING value the caller already put in the map.
    env.put(DISABLE_SPRING_VAR, "true");
  }

  public static void customizeSpring(@Nullable Module module, @NotNull Map<String, String> env) {
    // Spring is disabled only when the module is known, its project is alive and Spring is
    // unavailable; a null module or a disposed project falls through and still gets the Spring
    // variables.
    if (module != null && !module.getProject().isDisposed() && !isSpringAvailable(module)) {
      disableSpring(env);
      return;
    }

    String path;
    if (module != null) {
      // Per-project directory named by the project's hash code in hex, e.g. hashCode 255 gives
      // "<temp dir>/ff".
      path = FileUtil.getTempDirectory() +
             File.separator +
             Integer.toHexString(module.getProject().hashCode());
    }
    else {
      // Shared fallback directory used when no module is given.
      path = FileUtil.getTempDirectory() + "/RMSpring";
    }

    // When the path is too long, SPRING_TMP_PATH is left unset, but the server command below is
    // still added.
    if (path.length() <= MAX_SPRING_SOCKET_PATH_LENGTH) {
      LOG.debug("Moving Spring to " + path);
      // putIfAbsent keeps any value the caller already placed in the map.
      env.putIfAbsent(SPRING_TMP_PATH_VARIABLE, path);
    }
    LOG.debug("Setup 'spring server' mode");
    env.putIfAbsent(SPRING_SERVER_COMMAND_ENV, SPRING_SERVER_COMMAND);
  }

  public static boolean isSpringDebugPatchDenied() {
    // Application-wide flag, not per project.
    return PropertiesComponent.getInstance().getBoolean(SPRING_DEBUG_PATCH_DENIED);
  }

  /**
   * Despite the parameter name, true means the debug patch was refused.
   */
  public static void setSpringDebugPatchDenied(boolean enabled) {
    PropertiesComponent.getInstance().setValue(SPRING_DEBUG_PATCH_DENIED, enabled);
  }

  @Nullable
  public static String getSpringExecutable(@Nullable Module module, @Nullable Sdk sdk) {
    // Only the project option can suppress the lookup here; with a null module the script path is
    // still resolved from the SDK.
    if (module != null && !SpringUtil.getInstance(module.getProject()).SPRING_PRE_LOADER_OPTION) {
      return null;
    }

    return RubyGemExecutionContext.getScriptPath(sdk, module, SPRING_GEM_NAME, SPRING_BINARY_NAME);
  }

  /**
   * Spring is used for a test framework only if Spring is available for the module and the
   * matching spring-commands gem is installed.
   */
  public static boolean isTestFrameworkEnabled(@Nullable Module module, @NotNull SupportedTestFramework framework) {
    if (module == null) {
      return false;
    }

    final boolean globalSettingsEnabled = isSpringAvailable(module);
    if (!globalSettingsEnabled) {
      return false;
    }
    else {
      return GemSearchUtil.findGem(module, getTestCommandSupportGemName(framework)) != null;
    }
  }

  @NotNull
  private static String getTestCommandSupportGemName(@NotNull SupportedTestFramework framework) {
    // TEST_UNIT and SHOULDA share one gem; any other framework value reaches the exception below.
    switch (framework) {
      case TEST_UNIT:
      case SHOULDA:
        return "spring-commands-testunit";
      case RSPEC:
        return "spring-commands-rspec";
      case CUCUMBER:
        return "spring-commands-cucumber";
    }

    throw new IllegalArgumentException("Unexpected test framework " + framework);
  }

  /**
   * Runs "spring stop" from the Rails application home directory; it checks only the SDK, not the
   * project option or the gem, and does nothing without a Rails home dir.
   */
  public static void stopSpring(@NotNull Module module, boolean isModal) {
    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (sdk == null || !SpringUtil.isSpringAvailable(sdk)) return;

    VirtualFile railsAppHomeDir = RailsFacetUtil.getRailsAppHomeDir(module);
    if (railsAppHomeDir != null) {
      Runnable stopSpringRunnable = () -> {
        try {
          RubyGemExecutionContext.create(sdk, SPRING_GEM_NAME)
            .withModule(module)
            .withGemScriptName(SPRING_BINARY_NAME)
            .withWorkingDir(railsAppHomeDir)
            .withExecutionMode(new ExecutionModes.BackGroundMode(RBundle.message("rails.spring.stop.title")))
            .withArguments("stop")
            .executeScript();
        }
        catch (ExecutionException e) {
          // A failure to stop is only logged; the user gets no notification.
          LOG.warn("Cannot stop spring; " + e.getMessage());
        }
      };
      // Modal mode blocks the UI under a cancellable progress dialog; otherwise the command runs
      // on a pooled thread with the module passed as its parent disposable.
      if (isModal) {
        ProgressManager.getInstance().run(new Task.Modal(module.getProject(), RBundle.message("rails.spring.stop.title"), true) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            stopSpringRunnable.run();
          }
        });
      }
      else {
        BackgroundTaskUtil.executeOnPooledThread(module, stopSpringRunnable);
      }
    }
  }

  /**
   * Rewrites one Spring config file: it creates the file if missing, strips every copy of the
   * deprecated patch, optionally appends the current patch, saves, and notifies the user.
   */
  private static void doUpdateConfig(@NotNull VirtualFile configFileParentDir,
                                     @NotNull String configFilePath,
                                     boolean addNewPatch) throws IOException {
    // A non-writable directory produces an error notification and a log entry; the method returns
    // without throwing.
    if (!configFileParentDir.isWritable()) {
      Notifications.Bus.notify(new Notification("spring.debug",
                                                RBundle.message("spring.debug.config.modification.write.access.title"),
                                                RBundle.message("spring.debug.config.modification.write.access"),
                                                NotificationType.ERROR));
      LOG.warn(configFileParentDir.getCanonicalPath() + " directory is not writable");
      return;
    }

    // Creating the child file changes the VFS, so it has to happen inside a write action.
    VirtualFile configFile = WriteAction.compute(() -> configFileParentDir.findOrCreateChildData(null, configFilePath));

    String oldText = VfsUtilCore.loadText(configFile);
    oldText = StringUtil.replace(oldText, OLD_CONFIG_FILE_DEBUG_PATCH, "");

    StringBuilder builder = new StringBuilder();
    builder.append(oldText);

    if (addNewPatch) {
      // Keeps the patch on its own line: an existing file ending in "foo" becomes "foo\n" followed
      // by the patch, while an empty file gets the patch alone.
      if (!oldText.isEmpty() && !oldText.endsWith("\n")) {
        builder.append("\n");
      }

      builder.append(CONFIG_FILE_DEBUG_PATCH);
    }

    // Saving also needs a write action; the information notification follows even when the text
    // did not change.
    WriteAction.run(() -> VfsUtil.saveText(configFile, builder.toString()));

    Notifications.Bus.notify(new Notification("spring.debug",
                                              RBundle.message("spring.debug.config.modification.title"),
                                              RBundle.message("spring.debug.config.modification", configFile.getPath()),
                                              NotificationType.INFORMATION));
  }

  private static boolean checkFilePatchedForDebug(@NotNull VirtualFile file, @NotNull String patchText) throws IOException  {
    // Plain substring check against the full file text.
    return StringUtil.contains(VfsUtilCore.loadText(file), patchText);
  }

  /**
   * A missing file or a read error counts as not patched, so the caller may go on to offer
   * patching.
   */
  private static boolean checkSpringConfigInDir(@NotNull VirtualFile configFileParentDir,
                                                @NotNull String configFileName,
                                                @NotNull String patchText) {
    VirtualFile configFile = configFileParentDir.findChild(configFileName);
    if (configFile == null) return false;

    try {
      return checkFilePatchedForDebug(configFile, patchText);
    }
    catch (IOException e) {
      LOG.warn("unable to load spring config file context", e);
      return false;
    }
  }

  private static boolean isSystemSpringConfigDebugPatched(@NotNull String patchText) {
    VirtualFile usrHomeDir = VfsUtil.getUserHomeDir();
    if (usrHomeDir == null) return false;

    return checkSpringConfigInDir(usrHomeDir, CONFIG_FILE_NAME, patchText);
  }

  /**
   * Returns false when the module has no Rails application or the application has no config root.
   */
  private static boolean isProjectSpringConfigDebugPatched(@NotNull Module module,
                                                           @NotNull String patchText) {
    RailsApp app = RailsApp.fromModule(module);
    if (app == null) return false;

    VirtualFile projectConfigDir = app.getConfigRoot();
    if (projectConfigDir == null) return false;

    return checkSpringConfigInDir(projectConfigDir, PROJECT_CONFIG_FILE_NAME, patchText);
  }

  /**
   * A missing home directory is only logged, so callers see no IOException for it.
   */
  private static void patchSystemConfigForDebug(boolean addNewPatch) throws IOException {
    VirtualFile usrHomeDir = VfsUtil.getUserHomeDir();
    if (usrHomeDir != null) {
      doUpdateConfig(usrHomeDir, CONFIG_FILE_NAME, addNewPatch);
    } else {
      LOG.warn("unable to find user home directory");
    }
  }

  /**
   * A missing Rails app or config root is logged and skipped without an exception.
   */
  private static void patchProjectConfigForDebug(@NotNull Module module, boolean addNewPatch) throws IOException {
    RailsApp app = RailsApp.fromModule(module);
    if (app == null) {
      LOG.warn("unable to find rails application for module: " + module.getName());
      return;
    }
    VirtualFile projectConfigDir = app.getConfigRoot();
    if (projectConfigDir != null) {
      doUpdateConfig(projectConfigDir, PROJECT_CONFIG_FILE_NAME, addNewPatch);
    } else {
      LOG.warn("unable to find config directory for project: " + app.getProjectName());
    }
  }

  public static void configureSpringForDebug(@NotNull Map<String, String> env, @Nullable Module module) {
    ApplicationManager.getApplication().assertIsDispatchThread();

    // Returns without touching env for a missing or disposed module or when the spring gem is
    // absent.
    if (module == null || module.isDisposed()) return;
    if (!isSpringGemAvailable(module)) return;

    Project project = module.getProject();
    // A stored refusal disables Spring for this launch without prompting again.
    if (isSpringDebugPatchDenied()) {
      disableSpring(env);
      return;
    }

    final String oldConfigFileDebugPatch = OLD_CONFIG_FILE_DEBUG_PATCH;

    // Both locations are checked so the migration below can move the new patch to wherever the old
    // one was.
    boolean isOldPatchInProjectConfig = isProjectSpringConfigDebugPatched(module, oldConfigFileDebugPatch);
    boolean isOldPatchInSystemConfig = isSystemSpringConfigDebugPatched(oldConfigFileDebugPatch);
    // This branch always returns, so env is left unchanged whether the user agrees to the
    // migration or not.
    if (isOldPatchInProjectConfig || isOldPatchInSystemConfig) {
      int res = Messages.showYesNoDialog(module.getProject(),
                                         RBundle.message("spring.debug.config.deprecated.patch"),
                                         RBundle.message("spring.debug.config.deprecated.patch.title"),
                                         Messages.getQuestionIcon());
      if (res == Messages.YES) {
        try {
          // If both files held the old patch, the project file first gets the new patch and the
          // home file loses the old one; the second block then appends the new patch to the home
          // file and re-saves the project file, which keeps its new patch. An IOException in an
          // earlier call skips the later ones.
          if (isOldPatchInProjectConfig) {
            patchProjectConfigForDebug(module, true);
            patchSystemConfigForDebug(false);
          }
          if (isOldPatchInSystemConfig) {
            patchSystemConfigForDebug(true);
            patchProjectConfigForDebug(module, false);
          }
        }
        catch (IOException e) {
          LOG.warn("unable to update deprecated patch in spring config file", e);
        }
      }
      return;
    }

    // The prompt appears only when neither the home nor the project config already contains the
    // current patch.
    if (!isSystemSpringConfigDebugPatched(CONFIG_FILE_DEBUG_PATCH) &&
        !isProjectSpringConfigDebugPatched(module, CONFIG_FILE_DEBUG_PATCH)) {
      DialogWrapper dialog = new SpringDebugConfigDialog(
        project,
        RBundle.message("spring.debug.config.modification.request"),
        RBundle.message("spring.debug.config.modification.request.title"),
        new String[]{
          RBundle.message("spring.debug.config.modification.system"),
          RBundle.message("spring.debug.config.modification.project"),
          RBundle.message("spring.debug.config.modification.disable")},
        SYSTEM_CONFIG_OPTION, 0, Messages.getQuestionIcon()
      );
      dialog.show();
      // The exit code is compared with the three option constants; any other code patches nothing
      // and leaves env unchanged.
      int dialogValue = dialog.getExitCode();
      try {
        // An IOException is logged and does not stop the deny check below; choosing a file patch
        // leaves env as it is.
        if (dialogValue == SYSTEM_CONFIG_OPTION) patchSystemConfigForDebug(true);
        if (dialogValue == PROJECT_CONFIG_OPTION) patchProjectConfigForDebug(module, true);
      }
      catch (IOException e) {
        LOG.warn("unable to append to spring config file", e);
      }

      // Refusing stores the choice application-wide and disables Spring for this launch.
      if (dialogValue == DENY_CONFIG_OPTION) {
        setSpringDebugPatchDenied(true);
        disableSpring(env);
      }
    }
  }

  /**
   * Values compared with the dialog's exit code, in the same order as the three option labels
   * passed to the dialog.
   */
  private static final int SYSTEM_CONFIG_OPTION = 0;
  private static final int PROJECT_CONFIG_OPTION = 1;
  private static final int DENY_CONFIG_OPTION = 2;
}
