/*
 * Static helpers for Capistrano support. They locate the Capfile and the stage files of a module,
 * detect the capistrano gem and whether its version is at least 3.0.0, and run tasks. The version
 * check chooses both the listing option the task cache passes to cap and how a module is set up:
 * capify for older versions, the "install" task for 3.0.0 and later. A task runs through an
 * existing run configuration matching its name and module, or else through a new temporary one.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.ide.SaveAndSyncHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration.CapistranoRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration.CapistranoRunConfigurationType;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;

public class CapistranoUtil {
  
  public static final String CAPFILE = "Capfile";
  public static final String CAPISTRANO_GEM = "capistrano";
  public static final String CAP_EXECUTABLE = "cap";
  public static final String CAPIFY_EXECUTABLE = "capify";

  public static final String CAPIFYING_CONSOLE_TITLE = "Capifying application...";

  public static final String CONFIG = "config";
  public static final String DEPLOY = "deploy";

  @NonNls public static final String OPTIONS_TRACE  = "--trace";
  /**
   * Used for capistrano 3.0.0 and later. The next option is used otherwise, including when the gem
   * cannot be found.
   */
  private static final String CAPISTRANO3_LISTING_KEY = "-AT";
  private static final String CAPISTRANO_LISTING_KEY = "-vT";

  private static final Logger LOG = Logger.getInstance(CapistranoUtil.class);

  /**
   * Looks only at direct children of each content root. The break leaves only the inner loop, so
   * when several roots hold a Capfile, the last root's file wins. Returns null for a null or
   * disposed module, or when nothing matches.
   */
  @Nullable
  public static VirtualFile getCapFile(@Nullable final Module module) {
    VirtualFile capfile = null;
    if (module != null && !module.isDisposed()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        for (VirtualFile file : root.getChildren()) {
          if (isCapfile(file)) {
            capfile = file;
            break;
          }
        }
      }
    } else return null;
    return capfile;
  }

  public static boolean isCapfile(@Nullable final VirtualFile file){
    // Ignores case, so "capfile" also counts here.
    return (file != null && !file.isDirectory() && CAPFILE.equalsIgnoreCase(file.getName()));
  }

  public static boolean isDeployFile(@Nullable final VirtualFile file){
    // Needs the exact name "deploy.rb" inside a directory named config in any case.
    return (file != null && !file.isDirectory() && "deploy.rb".equals(file.getName())
            && file.getParent().isDirectory() && file.getParent().getName().equalsIgnoreCase(CONFIG));
  }

  /**
   * Does nothing when the module has no content root. Otherwise the work is deferred with
   * invokeLater, so this method returns before anything runs.
   */
  public static void capifyModule(@NotNull final Sdk sdk, @NotNull final Module module) {
    final VirtualFile root = RModuleUtil.getInstance().getFirstContentRoot(module);

    if (root != null) {
      ApplicationManager.getApplication().invokeLater(() -> {
        if (isCapistrano3OrLater(module)) {
          runCapistranoTask("install", module, null);
        } else {
          runCapify(sdk, module, root.getPresentableUrl());
        }
      });
    }
  }

  public static boolean isCapistranoEnabled(@Nullable final Module module) {
    if (module == null) return false;
    // Checks only that the gem is found; its version is not considered.
    return GemSearchUtil.findGem(module, CAPISTRANO_GEM) != null;
  }

  /**
   * Runs capify in background mode. The working directory is the local root path, and the argument
   * is that path converted through the SDK's default mappings.
   */
  private static void runCapify(@NotNull final Sdk sdk, @NotNull final Module module, @NotNull final String appUrl) {
    try {
      final ExecutionModes.BackGroundMode mode = new ExecutionModes.BackGroundMode(false, CAPIFYING_CONSOLE_TITLE);
      mode.addProcessListener(new CapturingProcessAdapter() {

        @Override
        public void processTerminated(@NotNull ProcessEvent event) {
          // Stderr is captured by the adapter, so super must run before getOutput() is read.
          super.processTerminated(event);
          final String scriptPath = getCapistranoExecutable(sdk, module);
          assert scriptPath != null;
          RunnerUtil.reportErrorsIfNeeded(module.getProject(),
                  RBundle.message("execution.error.title.abstract.script", CAPIFY_EXECUTABLE),
                  scriptPath, getOutput().getStderr());

          // Saving documents and refreshing the file system are moved onto the event dispatch
          // thread. This lets files generated by capify show up in the IDE.
          ApplicationManager.getApplication().invokeLater(() -> {
            FileDocumentManager.getInstance().saveAllDocuments();
            SaveAndSyncHandler.getInstance().refreshOpenFiles();
            VirtualFileManager.getInstance().refreshWithoutFileWatcher(true);
          });
        }
      });

      final String remoteAppUrl = RunnerUtil.getRunnerDefaultMappings(sdk, module).convertToRemote(appUrl);
      RubyGemExecutionContext.create(sdk, CAPISTRANO_GEM)
                             .withModule(module)
                             .withGemScriptName(CAPIFY_EXECUTABLE)
                             .withWorkingDirPath(appUrl)
                             .withExecutionMode(mode)
                             .withArguments(remoteAppUrl)
                             .executeScript();
    } catch (ExecutionException e) {
      LOG.error(e);
    }
  }

  @Nullable
  public static String getCapistranoExecutable(@Nullable final Sdk sdk, @Nullable final Module module){
    return RubyGemExecutionContext.getScriptPath(sdk, module, CAPISTRANO_GEM, CAP_EXECUTABLE);
  }

  /**
   * Returns the first configuration of the Capistrano type whose task name and module both match,
   * or null. taskName.equals also copes with a configuration that has no task name.
   */
  @Nullable
  public static RunnerAndConfigurationSettings findRunConfiguration(@NotNull final Module module, @NotNull final String taskName) {
    RunManager runManagerEx = RunManager.getInstance(module.getProject());
    List<RunnerAndConfigurationSettings> settings
            = runManagerEx.getConfigurationSettingsList(CapistranoRunConfigurationType.getInstance());

    for (RunnerAndConfigurationSettings configurationSettings : settings) {
      final CapistranoRunConfiguration configuration =
              (CapistranoRunConfiguration)configurationSettings.getConfiguration();
      final String configurationTaskName = configuration.getTaskName();
      if (taskName.equals(configurationTaskName) && module.equals(configuration.getModule())) {
        return configurationSettings;
      }
    }
    return null;
  }


  /**
   * Lists file names without extension directly under config/deploy of the first content root. For
   * example, config/deploy/staging.rb gives "staging". Subdirectories are skipped, and the list is
   * empty if any step of the path is missing.
   */
  @NotNull
  public static List<String> getStages(@NotNull final Module module) {
    List<String> files = new ArrayList<String>();
    final VirtualFile root = RModuleUtil.getInstance().getFirstContentRoot(module);
    if (root != null) {
      final VirtualFile configCandidate = root.findChild(CONFIG);
      if (configCandidate != null && configCandidate.isDirectory()) {
        final VirtualFile deployCandidate = configCandidate.findChild(DEPLOY);
        if (deployCandidate != null && deployCandidate.isDirectory()) {
          final VirtualFile[] stages = deployCandidate.getChildren();
          for (VirtualFile stage : stages) {
            if (!stage.isDirectory() && stage.isValid())
              files.add(stage.getNameWithoutExtension());
          }
        }
      }
    }
    return files;
  }

  /**
   * An existing matching configuration gets the panel's changes applied and is executed. Otherwise
   * new settings are created for the module and task, given the panel's changes, set as the
   * temporary configuration, and executed. Both paths execute inside a read action.
   */
  public static void runCapistranoTask(@NotNull final String taskName,
                                       @NotNull final Module module,
                                       @Nullable RakeActionPanel panel) {

    final RunnerAndConfigurationSettings settings = CapistranoUtil.findRunConfiguration(module, taskName);
    final RunManager runManager = RunManager.getInstance(module.getProject());

    if (settings != null) {
      RakeUtil.applyChangesFromRakePanel(panel, settings);
      ApplicationManager.getApplication().runReadAction(
              (Runnable)() -> RunConfigurationUtil.executeConfiguration(runManager, settings, null)
      );
    } else {
      ApplicationManager.getApplication().runReadAction((Runnable)() -> {
        final RunnerAndConfigurationSettings settings1 =
                CapistranoRunConfigurationType.getInstance().getFactory().createConfigurationSettings(module, taskName);
        RakeUtil.applyChangesFromRakePanel(panel, settings1);
        runManager.setTemporaryConfiguration(settings1);
        RunConfigurationUtil.executeConfiguration(runManager, settings1, null);
      });
    }

  }

  @NotNull
  static String getTaskListingArgs(@NotNull final Module module){
    // A gem version of "3.4.0" gives "-AT". "2.15.5", or no gem found, gives "-vT".
    if (isCapistrano3OrLater(module)) {
      return CAPISTRANO3_LISTING_KEY;
    }
    return CAPISTRANO_LISTING_KEY;
  }

  private static boolean isCapistrano3OrLater(@NotNull Module module) {
    GemInfo gem = GemSearchUtil.findGem(module, CAPISTRANO_GEM);
    // The comparison includes 3.0.0 itself, because a result of 0 satisfies ">= 0".
    return gem != null &&
           VersionComparatorUtil.compare(gem.getVersion(), "3.0.0") >= 0;
  }
}
