/*
 * Base class for SDK refreshers. It runs a subclass's one-time setup off the UI thread and routes
 * refresh requests through a merging queue that waits while a refresh is already running. It also
 * lets the user pick a version-manager executable, stores its path and runs a modal refresh.
 * Subclasses supply doInitialize and doRefreshSDKs, and refreshSDKs wraps the latter with a
 * counter that the queued updates check. chooseCustomManagerLocation maps executable names to
 * refreshers, so a chosen file goes to the refresher that reports that name.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.util.AtomicNullableLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;

public abstract class AbstractSdkRefresher implements SdkRefresher {

  protected final Logger myLog = Logger.getInstance(getClass());

  // region initialization
  private final AtomicNullableLazyValue<Boolean> myInitializer = AtomicNullableLazyValue.createValue(() -> {
    // The lazy value computes at most once, so doInitialize runs a single time even with
    // concurrent callers. Outside unit tests it asserts that the caller is neither the dispatch
    // thread nor holding read access.
    Application application = ApplicationManager.getApplication();
    if (!application.isUnitTestMode()) {
      myLog.assertTrue(!application.isDispatchThread());
      myLog.assertTrue(!application.isReadAccessAllowed());
    }

    doInitialize();

    return null;
  });

  @Override
  public final void initializeIfNecessary() {
    // The first call runs the initializer, and later calls get the cached null result without
    // running it again.
    myInitializer.getValue();
  }

  protected abstract void doInitialize();
  // endregion

  // region SDK refresh
  private final MergingUpdateQueue myUpdateQueue = new MergingUpdateQueue(
    "SDK auto-refreshes", 300, true, null,
    ApplicationManager.getApplication(), null, false);

  /**
   * Number of refreshSDKs calls in progress. It is raised and lowered in refreshSDKs and read by
   * each queued update.
   */
  private final AtomicInteger myUpdatesRunning = new AtomicInteger();

  @Override
  public final void refreshAsynchronously() {
    // Every update has the same identity "update", so requests that arrive within the queue's 300
    // ms window merge into one. If a refresh is running (counter above zero) outside unit tests,
    // the update queues itself again instead of overlapping, and retries after another delay.
    myUpdateQueue.queue(Update.create("update", () -> {
      if ((myUpdatesRunning.get() <= 0) || ApplicationManager.getApplication().isUnitTestMode()) {
        refreshSDKs();
      }
      else {
        refreshAsynchronously();
      }
    }));
  }

  @Override
  public void refreshSDKs() {
    // The decrement is in finally so that an exception from doRefreshSDKs cannot leave the counter
    // above zero, which would make every queued update keep re-queuing itself.
    myUpdatesRunning.incrementAndGet();
    try {
      doRefreshSDKs();
    }
    finally {
      myUpdatesRunning.decrementAndGet();
    }
  }

  protected abstract void doRefreshSDKs();

  /**
   * Drops updates still waiting in the merging queue.
   */
  protected final void cancelQueuedUpdates() {
    myUpdateQueue.cancelAllUpdates();
  }
  // endregion

  // region Custom version manager & user-defined path
  @Nullable
  private String myUserDefinedPath = null;

  /**
   * Null until addCustomPathAndRefresh stores the path of a file the user chose.
   */
  @Nullable
  public String getUserDefinedPath() {
    return myUserDefinedPath;
  }

  @NotNull
  protected final Set<String> getVersionManagerPathsFromExistingSdks() {
    // Gathers the version-manager paths recorded in existing SDKs that this refresher manages. SDK
    // data that is not of the base type, or has no path, is skipped, and the set merges
    // duplicates.
    return Arrays.stream(ProjectJdkTable.getInstance().getAllJdks())
      .filter(this::isManagedSdk)
      .map(RubyVersionManagerSdkData::from)
      .filter(it -> it instanceof RubyVersionManagerSdkDataBase && ((RubyVersionManagerSdkDataBase)it).hasVersionManagerPath())
      .map(it -> ((RubyVersionManagerSdkDataBase)it).getVersionManagerPath())
      .collect(Collectors.toSet());
  }

  protected final void addCustomPathAndRefresh(@NotNull final VirtualFile userFile) {
    // The path is stored before the modal task starts, so refreshSDKs running inside it can read
    // it. The task has no project and is not cancellable (false).
    myUserDefinedPath = userFile.getPath();
    ProgressManager.getInstance().run(new Task.Modal(null, RBundle.message("version.manager.refreshing.sdks"), false) {
      @Override
      public void run(@NotNull final ProgressIndicator indicator) {
        refreshSDKs();
      }
    });
  }

  public static void chooseCustomManagerLocation(@Nullable Project project) {
    // Keyed by executable name. If two refreshers report the same name, the one visited later by
    // forEach replaces the earlier one.
    final Map<String, AbstractSdkRefresher> fileToRefresher = new HashMap<>();
    SdkRefresher.forEach(it -> {
      if (!(it instanceof AbstractSdkRefresher)) return;

      RubyVersionManagerHandlerBase vmh = it.getVersionManagerHandler();
      if (vmh != null) {
        fileToRefresher.put(vmh.getVersionManagerExecutableName(), (AbstractSdkRefresher)it);
      }
    });

    // The descriptor allows choosing a single file only, and the filter shows only files whose
    // name is a key of the map.
    final FileChooserDescriptor descriptor =
      new FileChooserDescriptor(true,false,false,false,false,false)
        .withFileFilter(file -> fileToRefresher.containsKey(file.getName()));
    final VirtualFile file = FileChooser.chooseFile(descriptor, project, null);
    // A cancelled dialog gives null, and then nothing is stored or refreshed.
    if (file == null || !file.isValid()) {
      return;
    }

    String name = file.getName();
    // The refresher is looked up by name again. If the name has no entry, nothing happens.
    AbstractSdkRefresher refresher = fileToRefresher.get(name);
    if (null != refresher) {
      refresher.addCustomPathAndRefresh(file);
    }
  }
  // endregion
}
