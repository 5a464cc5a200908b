/*
 * Installs Puppet module test fixtures by running two Rake tasks in sequence. The clean task runs
 * first, and the prepare task runs only when clean exits with code 0. A successful prepare then
 * refreshes spec/fixtures/modules, or its deepest existing ancestor, under the entity root. Each
 * launch is deferred with invokeLater and first re-checks that the entity is still valid. The same
 * settings mutator, which sets the Rake working directory to the entity root, is passed to both
 * tasks.
 */
package com.intellij.lang.puppet.adapters;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.lang.puppet.project.PuppetEntity;
import com.intellij.lang.puppet.project.PuppetModule;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;

public class PuppetFixturesDependenciesAdapter extends PuppetDependencyManagerAdapter {

  /**
   * Task names, run in this order: clean, then prepare.
   */
  private static final String CLEAN_TASK = "spec_clean";
  private static final String PREPARE_TASK = "spec_prep";

  @Override
  public boolean isApplicable(@NotNull PuppetEntity entity) {
    // Requiring an IDE module here backs the assertions in runCleanTask and runPrepareTask, which
    // need a module to launch Rake.
    return entity instanceof PuppetModule && ((PuppetModule)entity).hasFixturesFile() && entity.getIdeaModule() != null;
  }

  @Override
  protected void installDependencies(@NotNull final PuppetEntity puppetEntity, @NotNull ProgressIndicator indicator) {
    // The ProgressIndicator is unused; the work is deferred with invokeLater and this method
    // returns at once.
    ApplicationManager.getApplication().invokeLater(() -> {
      if (!puppetEntity.isValid()) return;
      runCleanTask(puppetEntity, settings -> {
        RunConfiguration configuration = settings.getConfiguration();
        // The mutator expects a Rake configuration and points its working directory at the entity
        // root, so both tasks run inside the Puppet module.
        assert configuration instanceof RakeRunConfiguration;
        ((RakeRunConfiguration)configuration).setWorkingDirectory(puppetEntity.getRoot().getCanonicalPath());
      });
    });
  }

  private static void runCleanTask(@NotNull final PuppetEntity puppetEntity,
                                   @NotNull final Consumer<RunnerAndConfigurationSettings> settingsMutator) {
    Module module = puppetEntity.getIdeaModule();
    assert module != null;
    // Receives the descriptor of the started run and attaches a listener that chains the prepare
    // task. Without a process handler, the chain stops after clean.
    Consumer<RunContentDescriptor> runContentProcessor = toolWindowDescriptor -> {
      ProcessHandler cleanProcessHandler = toolWindowDescriptor.getProcessHandler();
      if (cleanProcessHandler != null) {
        cleanProcessHandler.addProcessListener(new ProcessAdapter() {
          @Override
          public void processTerminated(@NotNull ProcessEvent event) {
            // Any nonzero exit code ends the chain, so fixtures are not prepared after a failed
            // clean.
            if (event.getExitCode() == 0) {
              ApplicationManager.getApplication().invokeLater(() -> {
                if (puppetEntity.isValid()) {
                  runPrepareTask(puppetEntity, settingsMutator);
                }
              });
            }
          }
        });
      }
    };
    // Console titles have the form "moduleName: spec_clean for entityName".
    Computable<String> consoleTitleProvider = () -> getRakeTaskName(module, CLEAN_TASK, puppetEntity);


    RakeUtil.runRakeTask(CLEAN_TASK, module, null, settingsMutator, runContentProcessor,
                         consoleTitleProvider);
  }

  private static void runPrepareTask(@NotNull final PuppetEntity puppetEntity,
                                     @NotNull final Consumer<RunnerAndConfigurationSettings> settingsMutator) {
    Module module = puppetEntity.getIdeaModule();
    assert module != null;
    Consumer<RunContentDescriptor> runContentProcessor = toolWindowDescriptor -> {
      ProcessHandler prepProcessHandler = toolWindowDescriptor.getProcessHandler();
      if (prepProcessHandler != null) {
        prepProcessHandler.addProcessListener(new ProcessAdapter() {
          @Override
          public void processTerminated(@NotNull ProcessEvent event) {
            if (event.getExitCode() != 0) return;
            // The file lookups run under a read action, and the entity is checked again because it
            // may have become invalid while the task ran.
            ApplicationManager.getApplication().runReadAction((Runnable)() -> {
              if (puppetEntity.isValid()) {
                refreshDeepestSubdirectory(puppetEntity.getRoot(), "spec", "fixtures", "modules");
              }
            });
          }
        });
      }
    };
    Computable<String> consoleTitleProvider = () -> getRakeTaskName(module, PREPARE_TASK, puppetEntity);
    RakeUtil.runRakeTask(PREPARE_TASK, module, null, settingsMutator, runContentProcessor,
                         consoleTitleProvider);
  }

  @NotNull
  private static String getRakeTaskName(@NotNull Module module, @NotNull String taskName, @NotNull PuppetEntity puppetEntity) {
    return module.getName() + ": " + taskName + " for " + puppetEntity.getName();
  }

  /**
   * Walks down pathChunks from root as far as matching children exist, then refreshes the last
   * directory reached, asynchronously and recursively. For example, if spec/fixtures exists but
   * modules does not, spec/fixtures is refreshed; if spec is missing, root itself is refreshed.
   */
  private static void refreshDeepestSubdirectory(@NotNull VirtualFile root, @NotNull String... pathChunks) {
    if (pathChunks.length != 0) {
      for (String chunk : pathChunks) {
        VirtualFile newRoot = root.findChild(chunk);
        if (newRoot == null) break;
        root = newRoot;
      }
    }
    root.refresh(true, true);
  }
}
