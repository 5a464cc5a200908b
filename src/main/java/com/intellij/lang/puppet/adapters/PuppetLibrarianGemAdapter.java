/*
 * Installs Puppet dependencies with the librarian-puppet gem. Under a read action, it resolves the
 * entity's project, root, IDE module and the module's Ruby SDK, then checks for the
 * librarian-puppet executable. After the check reports success, it launches the script from the
 * entity root as a background task with progress. When that is done, it runs the shared
 * post-installation work and excludes the librarian's internal directory if this run created it. A
 * disposed project, an invalid root or a missing module stops the process before anything is
 * launched.
 */
package com.intellij.lang.puppet.adapters;

import com.intellij.execution.filters.Filter;
import com.intellij.lang.puppet.PuppetBundle;
import com.intellij.lang.puppet.project.PuppetEntity;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemsRunner;
import org.jetbrains.plugins.ruby.gem.MissingGemNotificationWithFix;
import org.jetbrains.plugins.ruby.rails.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.ConsoleRunner;
import org.jetbrains.plugins.ruby.ruby.run.MergingCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.run.RunContentDescriptorFactory;

public class PuppetLibrarianGemAdapter extends PuppetAbstractLibrarianAdapter {

  private static final Logger LOG = Logger.getInstance(PuppetLibrarianGemAdapter.class);

  /**
   * Supplies this class's logger to the base adapter.
   */
  @NotNull
  @Override
  protected Logger getLogger() {return LOG;}

  /**
   * Installs librarian-puppet to the right ruby SDK if needed and then runs librarian-puppet
   */
  @Override
  protected void installDependencies(@NotNull final PuppetEntity puppetEntity, @NotNull ProgressIndicator indicator) {
    ApplicationManager.getApplication().runReadAction((Runnable)() -> {
      Project project = puppetEntity.getProject();

      if (project.isDisposed()) return;

      VirtualFile entityRoot = puppetEntity.getRoot();
      if (!entityRoot.isValid()) return;

      Module module = ModuleUtilCore.findModuleForFile(entityRoot, project);
      if (module == null) return;

      Sdk rubySdk = RModuleUtil.getInstance().findRubySdkForModule(module);
      // The callback acts only when the check reports success; otherwise nothing is launched.
      MissingGemNotificationWithFix.checkGemExecPresenceOrInstall(module, rubySdk, "librarian-puppet", (success) -> {

        if (!success) return;

        // Sampled before the run, so the later exclusion applies only to a directory that did not
        // exist yet.
        boolean shouldExcludeLibrarianDir = getLibrarianInternalDir(entityRoot) == null;

        Map<String, String> env = new HashMap<>();
        // The environment filled by the base adapter goes to the command-line provider, together
        // with the librarian arguments built for this entity and the Ruby SDK.
        configureEnvironment(env);

        MergingCommandLineArgumentsProvider provider = new MergingCommandLineArgumentsProvider(
          ArrayUtilRt.toStringArray(createLibrarianArguments(puppetEntity)), null, null, env, rubySdk);

        // The launch happens on the event queue, so the project and root are checked again because
        // they may have changed since the earlier read action.
        ApplicationManager.getApplication().invokeLater(() -> {
          if (project.isDisposed() || !entityRoot.isValid()) return;
          // Runs librarian-puppet from the entity root, with stack-trace links resolved against
          // the module. The lambda passed after the filters wraps the post-installation work in a
          // read action.
          GemsRunner.runGemScriptInConsoleAndRefreshModule(
            module, rubySdk,
            PuppetBundle.message("puppet.installing.dependencies", puppetEntity.getDescriptiveName(), puppetEntity.getName()),
            null, ConsoleRunner.ProcessLaunchMode.BACKGROUND_TASK_WITH_PROGRESS, "librarian-puppet", null, "librarian-puppet",
            entityRoot.getCanonicalPath(), provider, new RunContentDescriptorFactory.PinTabsFactory(),
            new Filter[]{new RStackTraceFilter(module, entityRoot.getCanonicalPath())}, () -> {
              ApplicationManager.getApplication().runReadAction((Runnable)() -> doPostInstallationWork(puppetEntity, () -> {
                // exclude the librarian's internal directory if it did not exist before this run
                if (shouldExcludeLibrarianDir) {
                  // Looked up again after the run, since it may only exist now.
                  VirtualFile librarianInternalDir = getLibrarianInternalDir(entityRoot);
                  if (librarianInternalDir != null) {
                    excludeVirtualFile(project, librarianInternalDir);
                  }
                }
              }));
            }, false, null);
        });
      });
    });
  }
}
