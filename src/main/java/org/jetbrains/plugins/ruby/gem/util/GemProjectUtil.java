/*
 * Helpers for gem-based projects: creating a test directory under a root when it is required, and
 * installing bundler interactively. installBundler either reuses a cached pair of a newest bundler
 * gem and its version list, or queries the available bundler versions in a cancellable modal task.
 * It then lets the user choose a version and options in a dialog, installs the gem with the chosen
 * options, and shows any errors. The pair it returns serves as the cache for the next call.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.gem.actions.QuickInstallGemDialog;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class GemProjectUtil {

  public static final String TEST = "test";
  public static final String LIB = "lib";

  private GemProjectUtil() {
  }

  public static boolean createTestDirectory(@NotNull final VirtualFile root, boolean isRequired) {
    return createDirectoryIfRequired(root, TEST, isRequired);
  }

  private static boolean createDirectoryIfRequired(@NotNull final VirtualFile root, @NotNull final String name, final boolean isRequired) {
    // Returns false without touching the disk when the directory is not required; otherwise the
    // result comes from FileUtil.
    if (!isRequired) {
      return false;
    }

    final String path = root.getPath();
    final File file = new File(path, name);

    return FileUtil.createDirectory(file);
  }

  @Nullable
  public static Pair<GemInfo, List<String>> installBundler(@NotNull final Sdk sdk,
                                                           @Nullable final Module module,
                                                           @Nullable Pair<GemInfo, List<String>> versionsCache) {
    final Project project = RModuleUtil.getInstance().getProject(module);
    final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
    final Ref<Boolean> cancelled = Ref.create(false);

    List<String> versions;
    GemInfo bundler;
    // A cache whose gem is null counts as no cache, so the versions are queried again.
    if (versionsCache == null || versionsCache.first == null) {
      // The reversed comparator puts the highest version first, so the iterator's first element
      // below is the newest bundler.
      final Set<GemInfo> bundlerGems = new TreeSet<GemInfo>(Collections.reverseOrder(new GemComparator()));

      ProgressManager.getInstance().run(new Task.Modal(project, RBundle.message("gem.download.bundler.gem"), true) {
        public void run(@NotNull final ProgressIndicator indicator) {
          // The cancel check reads the progress indicator of the running task, so cancelling the
          // modal task can stop the query.
          bundlerGems.addAll(GemRunner.query(module, sdk, null, () -> {
            final ProgressIndicator progressIndicator = ProgressManager.getInstance().getProgressIndicator();
            return progressIndicator != null && progressIndicator.isCanceled();
          }, "bundler"));
        }

        @Override
        public void onCancel() {
          cancelled.set(true);
        }
      });

      // On cancel, or when no bundler gems were found, the old cache is returned unchanged; on
      // this path it is null or a pair with a null gem.
      if (cancelled.get()) return versionsCache;

      if (bundlerGems.isEmpty()) {
        Messages.showErrorDialog(project, RBundle.message("gem.download.bundler.error"), RBundle.message("gems.gem.installing.failed"));
        return versionsCache;
      }

      // The versions keep the set's order, newest first, for example 2.1, 2.0, 1.17, and the first
      // gem is the newest.
      versions = ContainerUtil.map(bundlerGems, gemInfo -> gemInfo.getVersion());
      bundler = bundlerGems.iterator().next();
      versionsCache = Pair.create(bundler, versions);
    }
    else {
      bundler = versionsCache.first;
      versions = versionsCache.second;
    }

    final QuickInstallGemDialog dialog = new QuickInstallGemDialog(project, bundler, versions);
    if (dialog.showAndGet()) {
      // If create returns null, nothing is installed, and showInstallErrors still runs on the
      // error map, which may be empty.
      final GemDependency dependency = GemDependency.create("bundler", dialog.getVersion());
      if (dependency != null) {
        GemInstallUtil.installGemsDependencies(sdk, null, Collections.singleton(dependency), dialog.installDependencies(), dialog.generateDocs(), errors);
      }

      GemUiUtil.showInstallErrors(project, errors);
    }
    // Returned even when the dialog is declined, so the caller can pass it back and skip the query
    // next time.
    return versionsCache;
  }
}
