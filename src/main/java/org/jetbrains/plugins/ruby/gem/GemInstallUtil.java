/*
 * Installs Ruby gems into an SDK, optionally for a module, and records each failure in a
 * caller-supplied map from dependency to message. The public entry points all end in the private
 * task-building installGems, which wraps the work in a modal or backgroundable progress task; in
 * unit-test mode it runs inline instead. Requirements that have neither a URL nor a raw .gem file
 * name are first resolved against remote repositories by a search that runs lazily inside the
 * task. The resolved list is then installed one by one, skipping gems the SDK already has and
 * stopping on cancellation. Afterwards the gem state is refreshed, errors can be shown on the UI
 * thread, and an optional callback is posted there.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.util.NullableFunction;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.gem.CachingRemoteGemProvider;
import org.jetbrains.plugins.ruby.gem.gem.GemCompatibilityUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.actions.generators.GeneratorsModuleCache;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;

public class GemInstallUtil {
  /**
   * Fully matches bundled JRuby rcov gem file names; for example, "rcov-0.9.8-java.gem" matches,
   * with "0" taken by the first digit run and ".9" and ".8" taken by the repeated group.
   */
  @NonNls private static final Pattern GEM_RCOV_NAME_JRUBY_PATTERN = Pattern.compile("rcov-([0-9]+(\\.[0-9A-z]+)*)-java.gem");

  private static final Logger LOG = Logger.getInstance(GemInstallUtil.class);

  private GemInstallUtil() {
  }

  /**
   * Delegates with updateInstalledGems off and with backgroundable, asynchronous and showErrors
   * all on, so already installed gems are skipped and errors are shown to the user.
   */
  public static void installAndAddGemsInBackground(@NotNull final Sdk sdk,
                                                   @Nullable final Module module,
                                                   @NotNull final Collection<GemDependency> gemsToInstall,
                                                   final boolean installDependencies,
                                                   final boolean generateDocs,
                                                   @Nullable final Runnable callback,
                                                   @NotNull final Map<GemDependency, String> errorHolder) {
    installGemsRequirements(sdk, module, gemsToInstall, installDependencies, generateDocs, true, true, true, callback, errorHolder);
  }

  public static void installGems(@NotNull final Sdk sdk,
                                 @Nullable final Module module,
                                 @NotNull final Collection<? extends GemInfo> gems,
                                 final boolean installDependencies,
                                 final boolean generateDocs,
                                 @NotNull final Map<GemDependency, String> errors) {
    // Each GemInfo is converted to a dependency so that the same dependency-based path can be
    // used.
    final List<GemDependency> list = ContainerUtil.map(gems, gemInfo -> gemInfo.asDependency());
    installGemsDependencies(sdk, module, list, installDependencies, generateDocs, errors);
  }

  public static void installGemsDependencies(@NotNull final Sdk sdk,
                                             @Nullable final Module module,
                                             @NotNull final Collection<GemDependency> gemsToInstall,
                                             final boolean installDependencies,
                                             final boolean generateDocs,
                                             @NotNull final Map<GemDependency, String> errorHolder) {
    // Runs as a modal task with showErrors off and no callback, so failures stay in errorHolder
    // for the caller to inspect.
    installGems(sdk, module, gemsToInstall, null, installDependencies, generateDocs, false, true, false, null, errorHolder);
  }

  private static void installGems(@NotNull final Sdk sdk,
                                  @Nullable final Module module,
                                  @NotNull final Collection<GemDependency> gemsToInstall,
                                  @Nullable final Computable<? extends Collection<GemDependency>> toInstallComputable,
                                  final boolean installDependencies,
                                  final boolean generateDocs,
                                  final boolean backgroundable,
                                  final boolean asynchronous,
                                  final boolean showErrors,
                                  @Nullable final Runnable callback,
                                  @NotNull final Map<GemDependency, String> errorHolder) {
    // Nothing to install and nothing to compute, so no task is created, no errors are shown and
    // the callback never runs.
    if (gemsToInstall.isEmpty() && toInstallComputable == null) {
      return;
    }

    final Project project = RModuleUtil.getInstance().getProject(module);

    final Runnable installRunnable = () -> {
      // The computable is used only when the explicit collection is empty, and it is evaluated
      // inside the task so that a slow remote search runs under its progress indicator.
      final Collection<GemDependency> gems = gemsToInstall.isEmpty() && toInstallComputable != null
                                             ? toInstallComputable.compute()
                                             : gemsToInstall;
      // An empty result, for example when every remote search failed, still shows the errors
      // gathered so far, but it skips the install, the refresh and the callback.
      if (gems.isEmpty()) {
        showErrors(showErrors, project, errorHolder);
        return;
      }

      installGems(module, sdk, gems, installDependencies, generateDocs, errorHolder, asynchronous);
      showErrors(showErrors, project, errorHolder);

      if (callback != null) {
        // The callback is posted to the UI thread after the errors have been queued, so the error
        // UI is scheduled first.
        ApplicationManager.getApplication().invokeLater(callback);
      }
    };

    final String title = RBundle.message("gems.gem.installing");
    final Task task = backgroundable
                      ? new Task.Backgroundable(project, title) {
                        @Override
                        public void run(@NotNull ProgressIndicator indicator) {
                          installRunnable.run();
                        }
                      }
                      : new Task.Modal(project, title, true) {
                        @Override
                        public void run(@NotNull ProgressIndicator indicator) {
                          installRunnable.run();
                        }
                      };

    // Tests run the work synchronously under an EmptyProgressIndicator, which ignores the modal or
    // backgroundable choice.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      ProgressManager.getInstance().executeProcessUnderProgress(installRunnable, new EmptyProgressIndicator());
    }
    else {
      ProgressManager.getInstance().run(task);
    }
  }

  /**
   * When the flag is set, the error UI is posted to the UI thread with whatever errorHolder
   * contains at that moment.
   */
  private static void showErrors(boolean showErrors, Project project, Map<GemDependency, String> errorHolder) {
    if (showErrors) {
      ApplicationManager.getApplication().invokeLater(() -> GemUiUtil.showInstallErrors(project, errorHolder));
    }
  }

  /**
   * Installs the bundled rcov gem without docs as a modal task, and installs its dependencies only
   * for non-JRuby SDKs; if the bundled file is missing, the error is shown right away; returns
   * true when errors is empty after the call.
   */
  public static boolean installBundledRCov(Sdk sdk, Module module) {
    final HashMap<GemDependency, String> errors = new HashMap<>();
    try {
      final Collection<GemDependency> toInstall =
        findBundledGemsToInstall("Bundled RCov gem not found", GEM_RCOV_NAME_JRUBY_PATTERN);

      installGemsRequirements(sdk, module, toInstall, !JRubySdkUtil.isJRubySDK(sdk), false, false, true, true, null, errors);
    }
    catch (ExecutionException e) {
      errors.put(GemDependency.any("rcov"), e.getMessage());
      GemUiUtil.showInstallErrors(module.getProject(), errors);
    }

    return errors.isEmpty();
  }

  /**
   * Each pattern must match a file in the bundled rb/gems script directory, otherwise the whole
   * lookup throws; the result has one dependency per pattern, in pattern order, and each is named
   * by the matched file path.
   */
  public static List<GemDependency> findBundledGemsToInstall(final String errorMessage, Pattern... patterns) throws ExecutionException {
    final String path = RubyUtil.getScriptFullPath("rb/gems");

    if (path == null) {
      throw new ExecutionException(RBundle.message("gems.gem.installing.failed") + ". " + errorMessage);
    }

    final File dir = new File(path);
    final List<String> paths = ContainerUtil.map(patterns, (NullableFunction<Pattern, String>)gem -> findBundledDebugGem(dir, gem));

    final List<GemDependency> result = new ArrayList<>();

    for (String p : paths) {
      if (p == null) {
        throw new ExecutionException(RBundle.message("gems.gem.installing.failed") + ". " + errorMessage);
      }
      result.add(GemDependency.any(p));
    }

    return result;
  }

  /**
   * Returns the path of the first entry in listFiles order whose whole name matches; returns null
   * when the directory cannot be listed or nothing matches.
   */
  @Nullable
  public static String findBundledDebugGem(File dir, Pattern gemNamePattern) {
    final File[] files = dir.listFiles();
    if (files == null) return null;

    for (File file : files) {
      final Matcher m = gemNamePattern.matcher(file.getName());
      if (m.matches()) {
        return file.getPath();
      }
    }

    return null;
  }

  /**
   * Runs only from the task runnable, which always executes under a task or an
   * EmptyProgressIndicator, so the indicator read here is present for the cancellation check in
   * the loop.
   */
  private static void installGems(@Nullable Module module,
                                  @NotNull Sdk sdk,
                                  @NotNull final Collection<? extends GemDependency> gemsToInstall,
                                  final boolean installDependencies,
                                  final boolean generateDocs,
                                  @NotNull final Map<GemDependency, String> errorHolder,
                                  boolean asynchronous) {
    final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
    final Collection<GemInfo> sdkGems = GemManager.getInstance().getAllGems(sdk, module);

    boolean cancelled = false;

    // The loop walks the list returned by GemCompatibilityUtil.prependWithExplicitDependencies,
    // not the raw input.
    final Collection<GemDependency> dependencies = GemCompatibilityUtil.prependWithExplicitDependencies(sdk, gemsToInstall);

    LOG.debug("We need to install: ", dependencies, " to the ", sdk);

    for (GemDependency dep : dependencies) {
      LOG.debug("Installing: ", dep);

      // After a cancellation, each remaining dependency is marked "Cancelled" and is not
      // attempted, so the caller gets an entry for every skipped gem.
      if (cancelled) {
        LOG.debug("Cancelled");
        errorHolder.put(dep, "Cancelled");
        continue;
      }

      // Gems already present in the SDK snapshot taken before the loop are skipped, so gems
      // installed earlier in this same loop are not seen here.
      final GemInfo gem = GemSearchUtil.findGem(sdkGems, dep);
      if (gem == null) {
        final Pair<Boolean, String> pair = GemRunner.install(module, sdk, dep, dep.getUrl(), installDependencies, generateDocs);

        if (!pair.first) {
          LOG.warn("Error installing gem: " + dep.getDescription() + "; " + pair.second);
          errorHolder.put(dep, pair.second);
          // A failure counts as a cancellation only when the runner reported the exact message
          // "Cancelled"; other failures let the loop continue.
          cancelled = "Cancelled".equals(pair.second);
        }
        else {
          LOG.info("Installed gem: " + dep.getDescription());
        }
      }
      else {
        LOG.debug("Gem already found: ", gem);
      }
      cancelled |= progressIndicator.isCanceled();
    }

    // The refresh runs even after failures or a cancellation, because some gems may already have
    // been installed.
    RubyRemoteInterpreterManager.getInstance().updateGemsCopy(sdk, module, asynchronous);
    GemManager.getInstance().refresh(sdk);
  }

  public static boolean isRawGem(final String fullName) {
    return fullName.endsWith(".gem");
  }

  public static void installGemsRequirements(@NotNull final Sdk sdk,
                                             @Nullable final Module module,
                                             @NotNull final Collection<GemDependency> gemsToInstall,
                                             final boolean installDependencies,
                                             final boolean generateDocs,
                                             final boolean backgroundable,
                                             final boolean asynchronous,
                                             final boolean showErrors,
                                             @Nullable final Runnable callback,
                                             @NotNull final Map<GemDependency, String> errorHolder) {
    installGemsRequirements(sdk, module, gemsToInstall, false, installDependencies, generateDocs, backgroundable, asynchronous, showErrors,
                            callback, errorHolder);
  }

  /**
   * With updateInstalledGems on, nothing is filtered out here, although the per-gem install loop
   * still skips gems it finds in the SDK.
   */
  public static void installGemsRequirements(@NotNull final Sdk sdk,
                                             @Nullable final Module module,
                                             @NotNull final Collection<GemDependency> gemsToInstall,
                                             final boolean updateInstalledGems,
                                             final boolean installDependencies,
                                             final boolean generateDocs,
                                             final boolean backgroundable,
                                             final boolean asynchronous,
                                             final boolean showErrors,
                                             @Nullable final Runnable callback,
                                             @NotNull final Map<GemDependency, String> errorHolder) {
    final Collection<GemInfo> gemsToSkip =
      updateInstalledGems ? Collections.emptyList() : GemManager.getInstance().getAllGems(sdk, module);

    final Set<GemDependency> dependencies = new HashSet<>();

    final GemDependency[] reqs = gemsToInstall.toArray(new GemDependency[0]);

    final Set<GemDependency> hardRequirements = new HashSet<>();

    // Gems given by URL or as raw .gem files are installed directly; the rest are looked up in remote repositories first
    for (GemDependency gemRequirement : reqs) {
      // Requirements that come from a path are neither installed nor searched for.
      if (!gemRequirement.isFromPath()) {
        GemInfo gem = GemSearchUtil.findGem(gemsToSkip, gemRequirement);
        if (gem == null) {
          // Requirements whose size() is 1 and that carry a URL or name a .gem file go straight to
          // installation; all others must first be found in a remote repository.
          if (gemRequirement.size() == 1 && (gemRequirement.getUrl() != null || isRawGem(gemRequirement.getName()))) {
            dependencies.add(gemRequirement);
          }
          else {
            hardRequirements.add(gemRequirement);
          }
        }
      }
    }

    // Two tasks are started that share errorHolder. Only the one that runs last shows errors and
    // gets the callback: that is the search task when nothing goes straight to installation,
    // otherwise the direct-install task. When there are no direct installs, the second call
    // returns at once because its collection is empty and it has no computable.
    final boolean isLastAction = dependencies.isEmpty();
    installGems(sdk, module, Collections.emptySet(), createSearchComputable(module, sdk, hardRequirements, errorHolder),
                installDependencies, generateDocs, backgroundable, asynchronous, showErrors && isLastAction, isLastAction ? callback : null,
                errorHolder);
    installGems(sdk, module, dependencies, null, installDependencies, generateDocs, backgroundable, asynchronous, showErrors,
                callback, errorHolder);
  }

  /**
   * The returned runnable posts its work to the UI thread and does nothing once the module is
   * disposed; generators are reloaded only when the module is a Rails app.
   */
  @NotNull
  public static Runnable createReloadRakeTasksAndGeneratorsCallBack(@NotNull final Module module, @NotNull final Sdk sdk) {
    return () -> ApplicationManager.getApplication().invokeLater(() -> {
      if (module.isDisposed()) {
        return;
      }

      RakeTaskModuleCache.getInstance(module).reloadTasks(true, sdk);

      if (RailsApp.fromModule(module) != null) {
        GeneratorsModuleCache.getInstance(module).reloadGenerators(true, sdk, true);
      }
    });
  }

  /**
   * Each hard requirement is searched in its own URL, or in every cached repository URL when it
   * has none. Gems found go into a set, so duplicates collapse, and the set is converted back to
   * dependencies for installation.
   */
  private static Computable<Collection<GemDependency>> createSearchComputable(final Module module,
                                                                              final Sdk sdk,
                                                                              final Set<? extends GemDependency> hardRequirements,
                                                                              final Map<GemDependency, String> errorHolder) {
    return () -> {
      final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
      if (indicator != null) {
        indicator.setText("Searching gem repositories...");
      }

      final Set<GemInfo> pending = new HashSet<>();

      for (GemDependency gemRequirement : hardRequirements) {
        final String url = gemRequirement.getUrl();
        final String[] urls = url != null ? new String[]{url} : CachingRemoteGemProvider.getInstance().getCachedUrls();
        tryToFindRemoteGem(module, sdk, gemRequirement, urls, pending, errorHolder);
      }
      return ContainerUtil.map(pending, gemInfo -> gemInfo.asDependency());
    };
  }

  /**
   * Tries the URLs in order and stops at the first repository holding a match. Errors are keyed by
   * a name-only dependency rather than by the requirement itself. With URLs [A, B] and no match in
   * either, the error is recorded on reaching B. An empty URL array records no error at all.
   */
  private static void tryToFindRemoteGem(Module module,
                                         Sdk sdk,
                                         GemDependency gemRequirement,
                                         String[] urls,
                                         Set<? super GemInfo> pending,
                                         @NotNull Map<GemDependency, String> errorHolder) {
    for (String url : urls) {
      final GemDependency key = GemDependency.any(gemRequirement.getName());

      final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
      // The cancellation check comes before each repository query, so a cancelled search records
      // "Cancelled" and leaves out the remaining URLs.
      if (progressIndicator != null && progressIndicator.isCanceled()) {
        errorHolder.put(key, "Cancelled");
        break;
      }
      final Collection<GemInfo> existingGems = queryGemRepository(module, sdk, gemRequirement, url);
      final GemInfo gem = GemSearchUtil.findGem(existingGems, gemRequirement);

      if (gem != null) {
        LOG.debug("gem " + gem.getName() + " found in repo " + url);
        pending.add(gem);
        break;
      }

      // Compares the reference against the last array element to detect that the final URL was
      // tried without a match.
      if (url == urls[urls.length - 1]) {
        errorHolder.put(key, "No gem satisfying dependency found in remote gem repositories");
      }
    }
  }

  @Nullable
  private static Collection<GemInfo> queryGemRepository(Module module,
                                                        Sdk sdk,
                                                        GemDependency gemRequirement,
                                                        String url) {
    // The query is by name only; the caller applies the version requirement through findGem. The
    // lambda lets the runner poll for cancellation of the current progress indicator.
    return GemRunner.query(module, sdk, url, () -> {
      final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
      return progressIndicator != null && progressIndicator.isCanceled();
    }, gemRequirement.getName());
  }
}
