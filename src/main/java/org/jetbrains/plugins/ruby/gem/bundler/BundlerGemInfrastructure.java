/*
 * Checks and installs a module's gems through Bundler when the module has a Gemfile, and otherwise
 * defers to the base gem infrastructure. Dependency resolution merges the module's declared
 * dependencies with entries parsed from Gemfile.lock by the per-module BundlerGitLockReader.
 * hasMissingGems runs `bundle check` in the Gemfile's directory on the calling thread. Around that
 * process it saves documents and refreshes the lock file through invokeAndWait write actions. It
 * then caches the answer on the Gemfile as user data, so the static hasMissingGems(VirtualFile)
 * can answer without starting a process. runInstall fires the registered bundle-install action and
 * first offers to install bundler.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.gem.module.GemInfrastructure;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemDependencyResolver;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

public class BundlerGemInfrastructure extends GemInfrastructure {

  /**
   * Per-Gemfile cache of the last bundle check result; it is written on the event thread after
   * each check and read by the static hasMissingGems.
   */
  private static final Key<Boolean> GEMFILE_HAS_MISSING_GEMS = Key.create("GEMFILE_HAS_MISSING_GEMS");
  /**
   * Execution ID attached to the bundle check process.
   */
  public static final String GEMFILE_HAS_MISSING_GEMS_ID = "GEMFILE_HAS_MISSING_GEMS";
  private static final Logger LOG = Logger.getInstance(BundlerGemInfrastructure.class);

  public boolean isApplicable(Module module) {
    return BundlerUtil.hasGemfile(module);
  }

  /**
   * Falls back to the base resolver when no Gemfile.lock is present. Otherwise the given
   * dependencies take precedence over lock entries with the same name: given {rails} and a lock
   * holding {rails, rack}, the resolver receives the given rails plus the locked rack.
   */
  @Override
  public GemDependencyResolver getDependencyResolver(@NotNull Module module, Collection<GemInfo> sdkGems, Set<GemDependency> dependencies) {
    final BundlerGitLockReader reader = BundlerGitLockReader.getInstance(module);
    if (!reader.isLocked()) return super.getDependencyResolver(module, sdkGems, dependencies);

    final Map<String, GemDependency> allDependencies = new HashMap<String, GemDependency>();
    for (GemDependency dependency : dependencies) {
      allDependencies.put(dependency.getName(), dependency);
    }

    for (Map.Entry<String, GemDependency> entry : reader.getDependencies().entrySet()) {
      if (!allDependencies.containsKey(entry.getKey())) {
        allDependencies.put(entry.getKey(), entry.getValue());
      }
    }

    return new BundlerGemDependencyResolver(module, sdkGems, new HashSet<GemDependency>(allDependencies.values()));
  }

  /**
   * Does nothing without a Gemfile. If the bundler gem is absent or not new enough, it asks
   * whether to install it. Answering 0 (Yes) and then failing the install aborts. Declining still
   * goes on to the bundle-install action. That action runs only if update leaves it enabled and
   * visible for a context holding just this module.
   */
  protected void runInstall(Module module, Sdk sdk, Collection<GemDependency> dependencies, Runnable callback) {
    if (BundlerUtil.hasGemfile(module)) {
      GemInfo gem = GemSearchUtil.findGem(module, sdk, "bundler");
      if (!BundlerUtil.isNewBundler(gem)) {
        int result = Messages
            .showYesNoDialog(module.getProject(), "No bundler gem found, but Gemfile is present. \n" +
                                                  "Would you like to install bundler and use it to install missing gems?",
                             "No Bundler Gem Found",
                             Messages.getQuestionIcon());
        if (result == 0) {
          if (!BundlerUtil.installBundler(module, sdk)) {
            return;
          }
        }
      }

      final AnAction action = ActionManager.getInstance()
        .getAction("org.jetbrains.plugins.ruby.gem.bundler.actions.RunBundlerInstallAction");
      final AnActionEvent e = AnActionEvent.createFromAnAction(action,
                                                               null,
                                                               "unknown",
                                                               SimpleDataContext.getSimpleContext(LangDataKeys.MODULE.getName(), module));
      // Follows the action system's own update sequence, so the presentation reflects current
      // state before it is checked.
      action.beforeActionPerformedUpdate(e);
      action.update(e);
      if (e.getPresentation().isEnabled() && e.getPresentation().isVisible()) {
        action.actionPerformed(e);
      }
    }
  }

  /**
   * Returns the bundle check answer, or null when the module's current SDK differs from sdk, the
   * interpreter is missing, or the process fails to start. It returns the base result when there
   * is no Gemfile or bundler script. inspectionMode skips both saving documents and refreshing the
   * lock file.
   */
  @Override
  public Boolean hasMissingGems(@Nullable Sdk sdk, @NotNull Module module, boolean inspectionMode) {
    final Application app = ApplicationManager.getApplication();
    final boolean headlessMode = app.isHeadlessEnvironment();
    // A background thread holding read access would deadlock on the invokeAndWait write actions
    // below, so callers must be on the event thread or hold no read lock.
    if (!headlessMode) {
      LOG.assertTrue(app.isDispatchThread() || !app.isReadAccessAllowed(), "invokeAndWait ahead, do not take read actions!");
    }

    final VirtualFile gemFile = BundlerUtil.getGemfile(module);
    final String script = ReadAction.compute(() -> BundlerUtil.getBundlerScriptPath(sdk, module));
    if (script == null || gemFile == null) return super.hasMissingGems(sdk, module, inspectionMode);

    // ensure all documents are written
    if (!inspectionMode) {
      // Bundler reads the Gemfile from disk, so unsaved editor changes are flushed before the
      // check.
      app.invokeAndWait(() -> app.runWriteAction((Runnable)() -> FileDocumentManager.getInstance().saveAllDocuments()));
    }
    // The SDK is looked up again after the blocking save; a stale or mismatched sdk yields null
    // instead of an answer for the wrong interpreter.
    Sdk freshModuleSdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    if (freshModuleSdk == null || !RubySdkUtil.isRubyInterpreterExist(sdk)
        || !freshModuleSdk.equals(sdk)) return null;

    final String path = ReadAction.compute(() -> getBundleCheckPath(module, gemFile));
    try {
      final RubyGemExecutionContext executionContext = RubyGemExecutionContext.create(sdk, "bundler")
        .withGemScriptName("bundle")
        .withModule(module)
        .withWorkingDirPath(path)
        .withExecutionMode(new ExecutionModes.SameThreadMode(false, "", 30))
        .withArguments("check")
        .withExecutionID(GEMFILE_HAS_MISSING_GEMS_ID);
      BundlerUtil.addBundlerEnvironment(executionContext.getAdditionalEnvs(), sdk, module, gemFile);

      final ProcessOutput output = executionContext.executeScript();
      if (!inspectionMode) {
        // bundle check may rewrite Gemfile.lock, so the VFS is refreshed to pick it up; a module
        // disposed while the process ran is skipped.
        app.invokeAndWait(() -> app.runWriteAction((Runnable)() -> {
          if (module.isDisposed()) return;

          final VirtualFile lockFile = BundlerUtil.getGemfileLockWithRefresh(module);
          if (lockFile != null) lockFile.refresh(false, false);
        }));
      }

      // Stdout such as "The Gemfile's dependencies are satisfied" gives false, any other stdout
      // gives true, and a null output gives false.
      final boolean hasMissingGems = output != null && !output.getStdout().contains("dependencies are satisfied");

      if (hasMissingGems) {
        LOG.debug("Gems are missing because bundler said so: [exitCode = " + output.getExitCode() + "; stdout = " + output.getStdout() + "; stderr = " + output.getStderr() + "]");
      }

      // The flag is stored later on the event thread, so a read of the static hasMissingGems right
      // after this return may still see the previous value.
      ApplicationManager.getApplication().invokeLater(() -> setHasMissingGems(gemFile, hasMissingGems));
      return hasMissingGems;
    }
    catch (ExecutionException e) {
      return null;
    }
  }

  private static void setHasMissingGems(@NotNull VirtualFile gemFile, boolean hasMissingGems) {
    gemFile.putUserData(GEMFILE_HAS_MISSING_GEMS, hasMissingGems);
  }

  /**
   * Answers from the cached flag alone; a Gemfile that has never been checked reports false.
   */
  public static boolean hasMissingGems(@NotNull VirtualFile virtualFile) {
    final Boolean result = GEMFILE_HAS_MISSING_GEMS.get(virtualFile);
    return result != null && result;
  }

  /**
   * Uses the Bundler-specific message only when a Gemfile.lock exists.
   */
  public String getMissingGemMessage(Module module) {
    final BundlerGitLockReader reader = BundlerGitLockReader.getInstance(module);
    if (!reader.isLocked()) return super.getMissingGemMessage(module);

    return RBundle.message("gems.not.activated.bundler");
  }

  /**
   * Picks the working directory for bundle check: the Gemfile's directory, else the module's first
   * content root, else null. It also returns null once the module is disposed.
   */
  @Nullable
  private static String getBundleCheckPath(@NotNull Module module, @NotNull VirtualFile gemFile) {
    if (module.isDisposed()) return null;

    final VirtualFile parent = gemFile.getParent();
    String path = parent != null ? VfsUtilCore.urlToPath(parent.getUrl()) : null;
    final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();
    if (path == null && contentRoots.length > 0) {
      path = contentRoots[0].getPath();
    }
    return path;
  }

}
