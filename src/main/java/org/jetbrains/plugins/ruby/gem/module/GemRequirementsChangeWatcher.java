/*
 * Tracks the gem requirements declared by a Ruby module's files and refreshes the module gemset
 * when they change. PSI tree events and module add/remove events feed file or directory targets
 * into pending collections guarded by one lock. A merging queue batches these into a
 * GemRequirementScan, which runs a background scanner that passes each target to the GemDetector
 * for its language and stores the results in the requirements holder. After every scan,
 * updateAndAttach shows or expires a missing-gems warning and updates the gemset on the event
 * dispatch thread. start must run before any events are watched, and stop detaches the listeners
 * and clears the stored requirements.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.ProjectTopics;
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.util.PlatformUtils;
import com.intellij.util.ThreeState;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.intellij.xml.util.XmlStringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.cli.RMInspectionToolLaunchSettings;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.detector.GemDetector;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rails.gems.DirectoryGemsProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.util.ProjectQueues;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

/**
 * Keeps the gem requirements of a module up to date.
 * Listens to PSI and module events, schedules rescans when needed
 * and updates the GemRequirementsHolder of the module.
 */
public final class GemRequirementsChangeWatcher implements GemManager.GemSetListener {

  private static final Logger LOG = Logger.getInstance(GemRequirementsChangeWatcher.class);

  @NotNull
  private final Module myModule;
  private final ModuleRootManager myModuleRootManager;
  private final GemRequirementsHolder myHolder;
  /**
   * Guards myUnscannedFiles and myUnscannedDirectories. It is also the identity of every
   * GemRequirementScan, so the merging queue folds repeated scan requests into one.
   */
  private final Object myUnscannedLock = new Object();
  /**
   * True while a scanner body runs. issueUpdate and GemRequirementScan.run check it and defer a
   * new scan instead of starting a second one; rescheduleUpdate records such a deferred request.
   */
  private volatile boolean isUpdateRunning;
  private final AtomicBoolean rescheduleUpdate = new AtomicBoolean(false);
  /**
   * Files waiting for the next batch. A file that lies under an already pending directory is never
   * added, and duplicates collapse in the set.
   */
  private final Set<VirtualFile> myUnscannedFiles = new HashSet<>();
  /**
   * Directories waiting for the next batch. Adding a directory drops the pending files beneath it.
   */
  private final List<VirtualFile> myUnscannedDirectories = new ArrayList<>();
  private final RailsApp myApp;

  /**
   * The module's Gemfile, set by the initial scan and re-resolved when a Gemfile changes. While it
   * is valid, it narrows both the PSI event filter and the set of files that get scanned.
   */
  @Nullable
  private VirtualFile myGemfile;
  /**
   * The missing-gems warning currently shown. It is kept so that a second warning is not stacked
   * on an active one, and so that it can be expired once nothing is missing.
   */
  private volatile Notification myNotification;

  /**
   * Besides receiving PSI events, this instance is the monitor that serializes enableWatchers and
   * disableWatchers.
   */
  private final PsiTreeChangeAdapter myAddGemRequirementUpdateListener = new AddGemRequirementUpdateListener();
  private MessageBusConnection myWatchersConnection;
  private MessageBusConnection myModuleConnection;

  /**
   * Only resolves the services and the Rails app. Nothing is attached until start is called.
   */
  public GemRequirementsChangeWatcher(@NotNull Module module) {
    myModule = module;
    myModuleRootManager = ModuleRootManager.getInstance(myModule);
    myHolder = GemRequirementsHolder.getInstance(module);
    myApp = RailsApp.fromModule(myModule);
  }

  @Override
  public void gemSetChanged() {
    // Gemset changes are coalesced: the queue restarts its 500 ms timer on every add, and
    // Update.create keyed by the module merges duplicates. A burst therefore yields one
    // updateAndAttach(null), which asks the infrastructure for the missing-gems state itself.
    ProjectQueues.getInstance(myModule).queue(
        "GemsetsUpdateQueue", Update.create(myModule, () -> updateAndAttach(null)),
        () -> new MergingUpdateQueue("GemsetsUpdateQueue", 500, true, null, null, null, false).setRestartTimerOnAdd(true)
    );
  }

  /**
   * Returns the watcher registered as a module-level service.
   */
  public static GemRequirementsChangeWatcher getInstance(Module module) {
    return ModuleServiceManager.getService(module, GemRequirementsChangeWatcher.class);
  }

  /**
   * Does nothing when the gems scanner is disabled by a VM option. The PSI listener and the
   * application bus connection use the module as their parent disposable. The module bus
   * connection is created without a parent and is released by disableWatchers.
   */
  private void enableWatchers() {
    if (RubyVMOptions.disableGemsScanner()) {
      return;
    }

    synchronized (myAddGemRequirementUpdateListener) {
      PsiManager.getInstance(myModule.getProject()).addPsiTreeChangeListener(myAddGemRequirementUpdateListener, myModule);

      myWatchersConnection = ApplicationManager.getApplication().getMessageBus().connect(myModule);
      myModuleConnection = myModule.getMessageBus().connect();

      // This watcher subscribes to gemset changes. Every module addition, and every removal of
      // another module, posts a gemset update for this module to the event dispatch thread, which
      // is skipped if the module has been disposed by then.
      myModuleConnection.subscribe(GemManager.GEMSET_CHANGED_TOPIC, this);
      myModuleConnection.subscribe(ProjectTopics.MODULES, new ModuleListener() {

        @Override
        public void moduleRemoved(@NotNull Project project, @NotNull Module module) {
          if (!myModule.equals(module) && !myModule.isDisposed()) {
            ApplicationManager.getApplication().invokeLater(() -> {
              if (myModule.isDisposed()) {
                return;
              }

              GemManager.updateGemset(myModule);
            });
          }
        }

        @Override
        public void moduleAdded(@NotNull Project project, @NotNull Module addedModule) {
          ApplicationManager.getApplication().invokeLater(() -> {
            if (myModule.isDisposed()) {
              return;
            }

            GemManager.updateGemset(myModule);
          });
        }

      });
    }
  }

  private void disableWatchers() {
    // Uses the same monitor as enableWatchers so that attaching and detaching never interleave.
    // The connections are nulled, so a repeated call only removes the PSI listener again.
    synchronized (myAddGemRequirementUpdateListener) {
      PsiManager.getInstance(myModule.getProject()).removePsiTreeChangeListener(myAddGemRequirementUpdateListener);

      if (myWatchersConnection != null) {
        myWatchersConnection.disconnect();
      }

      myWatchersConnection = null;

      if (myModuleConnection != null) {
        myModuleConnection.disconnect();
      }

      myModuleConnection = null;
    }
  }

  /**
   * Routes a PSI change either to file handling or to directory handling. For a file being
   * deleted, its stored requirements are dropped when its parent directory passes isMyUpdate.
   * Then, if the file itself passes isMyUpdate and its language has a detector, a rescan of the
   * file is scheduled.
   */
  private void addGemRequirementUpdate(PsiTreeChangeEvent event, boolean delete) {
    final PsiFile file = getFile(event);
    final PsiElement parent = event.getParent();

    if (file != null) {
      if (delete) {
        if (parent instanceof PsiDirectory && isMyUpdate((PsiFileSystemItem)parent)) {
          myHolder.removeRequirements(file.getVirtualFile());
        }
      }

      if (!isMyUpdate(file)) {
        return;
      }

      final GemDetector detector = getDetector(file);

      if (detector != null) {
        addFileScan(file.getVirtualFile());
      }
    } else {

      // For a directory, a deletion is accepted if either the parent or the directory passes
      // isMyUpdate, and it removes all requirements stored under that directory. Any other change
      // schedules a scan of the directory.
      final PsiDirectory directory = getDirectory(event);

      if (directory != null && (delete && isMyUpdate((PsiFileSystemItem)parent) || isMyUpdate(directory))) {
        if (!delete) {
          addDirectoryScan(directory.getVirtualFile());
        } else {
          myHolder.removeRequirementsFromDirectory(directory.getVirtualFile());
        }
      }
    }
  }

  /**
   * Null or invalid items never qualify. With a valid Gemfile, only Gemfiles, gemspecs and lock
   * files pass the name check; for example, "foo.gemspec" passes while "lib/foo.rb" is rejected at
   * once. Next, the item must map to this very module, the module must have Ruby support, and the
   * item must not be a Rails vendor file.
   */
  private boolean isMyUpdate(@Nullable final PsiFileSystemItem fileOrDir) {
    if (fileOrDir == null || !fileOrDir.isValid()) {
      return false;
    }

    String name = fileOrDir.getName();

    if (myGemfile != null && myGemfile.isValid() && !BundlerUtil.isGemfile(fileOrDir) && !shouldScanEvenWithBundler(name)) {
      return false;
    }

    final Module module = ModuleUtilCore.findModuleForPsiElement(fileOrDir);
    return module == myModule && RModuleUtil.getInstance().hasRubySupport(module) && !isVendorFile(fileOrDir.getVirtualFile());
  }

  private boolean isVendorFile(VirtualFile directory) {
    // A module without a Rails app has no vendor files.
    if (myApp == null) {
      return false;
    }

    return myApp.isVendorFile(directory);
  }

  @Nullable
  private Boolean detectAndAdd(@Nullable VirtualFile file) {
    LOG.assertTrue(ApplicationManager.getApplication().isDispatchThread() || !ApplicationManager.getApplication().isReadAccessAllowed(),
                   "no read access, scripts running ahead");

    final GemDetector detector = getDetector(file);

    return detector != null ? detectAndAdd(file, detector) : null;
  }

  @Nullable
  private Boolean detectAndAdd(@NotNull VirtualFile file, @NotNull GemDetector detector) {
    Boolean hasMissing = null;

    final Pair<Boolean, Sdk> shouldScanAndSdk =
        ReadAction.compute(() -> Pair.create(shouldScanForRequirements(file, detector), RModuleUtil.getInstance().findRubySdkForModule(myModule)));

    if (shouldScanAndSdk.getFirst()) {
      final Sdk sdk = shouldScanAndSdk.getSecond();

      hasMissing = ModuleGemInfrastructure.getInstance(myModule).hasMissingGems(sdk);
      
      Set<GemDependency> reqs = detector.detect(myModule.getProject(), sdk, file);

      // Detection can take a while, so disposal is checked again before results are written into
      // the holder.
      if (myModule.isDisposed()) {
        return null;
      }

      myHolder.updateRequirements(reqs, file);
    } else {
      myHolder.removeRequirements(file);
    }

    return hasMissing;
  }

  private boolean shouldScanForRequirements(@NotNull final VirtualFile dependenciesFile, GemDetector detector) {
    // Must run under read access. A file qualifies when the module is alive and the file is valid,
    // lies in module content and is accepted by the detector. With a valid Gemfile, only that
    // Gemfile or a .gemspec qualifies. Files under any DirectoryGemsProvider dependencies root are
    // always excluded.
    ApplicationManager.getApplication().assertReadAccessAllowed();

    if (!myModule.isDisposed() && dependenciesFile.isValid() &&
        myModuleRootManager.getFileIndex().isInContent(dependenciesFile) &&
        detector.accepts(dependenciesFile)) {
      if (myGemfile != null && myGemfile.isValid()) {
        if (!dependenciesFile.equals(myGemfile) && !dependenciesFile.getName().endsWith(".gemspec")) {
          return false;
        }
      }

      for (ModuleGemProvider provider : ModuleGemProvider.EP_NAME.getExtensionList()) {
        if (provider instanceof DirectoryGemsProvider) {
          final DirectoryGemsProvider directoryProvider = (DirectoryGemsProvider)provider;

          if (directoryProvider.isUnderDependenciesRoot(dependenciesFile, myModule)) {
            return false;
          }
        }
      }

      return true;
    } else {
      return false;
    }
  }

  @Contract("null -> null")
  public static GemDetector getDetector(final PsiFile file) {
    return file != null ? GemDetector.EXTENSION.forLanguage(file.getLanguage()) : null;
  }

  @Nullable
  private static GemDetector getDetector(VirtualFile file) {
    if (file == null) return null;
    final FileType fileType = file.getFileType();
    if (!(fileType instanceof LanguageFileType)) return null;
    return GemDetector.EXTENSION.forLanguage(((LanguageFileType)fileType).getLanguage());
  }

  @Nullable
  private static PsiFile getFile(PsiTreeChangeEvent event) {
    final PsiFile file = event.getFile();
    final PsiElement child = event.getChild();

    return file == null && child instanceof PsiFile ? (PsiFile)child : file;
  }

  @Nullable
  private static PsiDirectory getDirectory(PsiTreeChangeEvent event) {
    final PsiElement candidate = event.getElement();
    final PsiElement child = event.getChild();
    final boolean isADirectory = candidate instanceof PsiDirectory;

    return !isADirectory && child instanceof PsiDirectory ? ((PsiDirectory)child) : !isADirectory ? null : ((PsiDirectory)candidate);
  }

  public void start() {
    // Skips disposed modules and modules without Ruby support. When the inspection tool launch is
    // active, no watchers are enabled, so only the initial scan runs. The queued scanner first
    // resolves the Gemfile and then performs a full scan, because the scan depends on that
    // Gemfile.
    if (myModule.isDisposed() || !RModuleUtil.getInstance().hasRubySupport(myModule)) {
      return;
    }

    if (!RMInspectionToolLaunchSettings.getInstance().isActivated()) {
      enableWatchers();
    }

    addScanner(() -> {
      myGemfile = BundlerUtil.getGemfile(myModule);
      scanForRequirements();
    });
  }

  public void stop() {
    // Detaches the watchers immediately. Clearing the Gemfile and the holder goes through the same
    // scanner queue as the scans, and the gemset is then updated for the emptied holder.
    disableWatchers();

    addScanner(() -> {
      myGemfile = null;
      myHolder.clear();
      updateGemset();
    });
  }

  private void addScanner(@NotNull final Runnable scanner) {
    // Wraps the scanner in a non-cancellable background task on a project-wide named queue.
    // repeatUntilPassesInSmartMode reruns the scanner if indexing interrupts it, so scanners must
    // tolerate a restart from the beginning. The disposal check is repeated on every attempt.
    final Project project = myModule.getProject();

    ProjectQueues.getInstance(project).queue(
        "GemRequirementsChangeWatcherQueue",
        new Task.Backgroundable(project, RBundle.message("gems.scanning.title", myModule.getName()), false) {
          @Override
          public void run(@NotNull ProgressIndicator indicator) {
            DumbService.getInstance(project).repeatUntilPassesInSmartMode(() -> {
              if (myModule.isDisposed()) {
                return;
              }

              scanner.run();
            });
          }
        }
    );
  }

  private void scanForRequirements() {
    // Performs a full rescan: the holder is cleared, then either the valid Gemfile alone is
    // scanned or every content root is walked. Missing-gems flags from all roots are merged and
    // passed to updateAndAttach.
    if (myModule.isDisposed()) {
      return;
    }

    LOG.info("Initial scan started");
    final long start = System.currentTimeMillis();

    myHolder.clear();

    final Ref<Boolean> hasMissing = new Ref<>();

    if (myGemfile != null && myGemfile.isValid()) {
      hasMissing.set(detectAndAdd(myGemfile));
    } else {
      final VirtualFile[] contentRoots = myModuleRootManager.getContentRoots();

      for (VirtualFile contentRoot : contentRoots) {
        updateMissing(hasMissing, scanDirectory(contentRoot));
      }
    }

    LOG.info("Initial scan took: " + (System.currentTimeMillis() - start) + " ms");
    if (LOG.isDebugEnabled()) {
      LOG.debug("Detected: " + myHolder.getRequirements());
    }

    updateAndAttach(hasMissing.get());
  }

  private static void updateMissing(final Ref<Boolean> hasMissing, final Boolean aBoolean) {
    // Merges three-valued flags, where null means unknown. A known total is OR-ed with a known new
    // value and left alone when the new value is null. An unknown total simply takes the new
    // value. Example: null, then false gives false, then null keeps false, then true gives true.
    if (hasMissing.get() != null) {
      if (aBoolean != null) {
        hasMissing.set(hasMissing.get() || aBoolean);
      }
    } else {
      hasMissing.set(aBoolean);
    }
  }

  private void updateAndAttach(@Nullable final Boolean missingPrecalculated) {
    // Without an SDK it only logs, so neither the warning nor the gemset is touched. A
    // precalculated flag wins; otherwise the infrastructure answers, and only when that answer is
    // also null do the missing dependencies computed from the holder decide.
    if (myModule.isDisposed()) {
      return;
    }

    Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(myModule);

    if (sdk == null) {
      LOG.warn("No Sdk selected for " + myModule);
      return;
    }

    final Boolean hasMissingGems =
        missingPrecalculated == null ? ModuleGemInfrastructure.getInstance(myModule).hasMissingGems(sdk) : missingPrecalculated;
    final Set<GemDependency> requirements = myHolder.getRequirements();
    final Set<GemDependency> missing = GemUtil.getMissingDependencies(sdk, myModule, requirements);

    // The volatile field is read once, so the later expiry acts on the same notification that was
    // checked here.
    final Notification oldNotification = myNotification;

    if (hasMissingGems != null && hasMissingGems || hasMissingGems == null && missing.size() > 0) {
      // A new warning appears only when none exists or the last one has expired, so repeated scans
      // do not stack warnings.
      if (oldNotification == null || oldNotification.isExpired()) {
        myNotification = new MissingGemsNotification();
        Notifications.Bus.notify(myNotification, myModule.getProject());

        LOG.debug("Notifying about missing gems: [precalculated = " + missingPrecalculated + "; hasMissingGems = " + hasMissingGems + "; missing = " + missing.stream().map(GemDependency::toString).collect(Collectors.joining(", ")) + "]");
      }
      // else keeps old notification
    } else {
      // Expiry is posted to the event dispatch thread. expireNotification ignores null and
      // already-expired notifications.
      ApplicationManager.getApplication().invokeLater(() -> expireNotification(oldNotification));
    }

    // Logs an error when the infrastructure reports nothing missing but the holder-based check
    // finds missing gems. This check is made only when no valid Gemfile is known.
    if (hasMissingGems != null && !hasMissingGems && missing.size() > 0 && (myGemfile == null || !myGemfile.isValid())) {
      LOG.error("Infrastructure reported that no gems missing, but we have detected: " + missing);
    }

    updateGemset();
  }

  private void updateGemset() {
    // Updates the module gemset, refreshes rbenv gemset SDKs and prints the attached gems in
    // verbose inspection-tool mode. It then restarts code analysis so that highlighting reflects
    // the new gems.
    final Runnable attachGemsTask = () -> {
      if (myModule.isDisposed()) {
        return;
      }

      GemManager.updateGemset(myModule);
      RbenvGemsetManager.refreshAttachedGemsetSdks(myModule);

      final RMInspectionToolLaunchSettings inspectionToolLaunchSettings = RMInspectionToolLaunchSettings.getInstance();

      if (inspectionToolLaunchSettings.isActivated() && inspectionToolLaunchSettings.getVerboseLevel() > 0) {
        dumpAttachedGemsList();
      }

      DaemonCodeAnalyzer.getInstance(myModule.getProject()).restart();
    };

    final Application application = ApplicationManager.getApplication();

    // Runs the task at once on the event dispatch thread; from any other thread it is posted
    // there.
    if (application.isDispatchThread()) {
      attachGemsTask.run();
    } else {
      application.invokeLater(attachGemsTask);
    }
  }

  private void dumpAttachedGemsList() {
    // Writes to standard output: one indented line per attached gem, with invalid gems marked, or
    // a placeholder when there are none.
    System.out.println("\nFollowing gems were detected:\n");

    final Set<GemInfo> allGems = GemManager.getAllGems(myModule);

    if (allGems.isEmpty()) {
      System.out.println("    <no gems>");
    } else {
      for (GemInfo gemInfo : allGems) {
        System.out.println("    " + gemInfo.toString() + (gemInfo.isValid() ? "" : " [invalid]"));
      }
    }
  }

  @Nullable
  private Boolean scanDirectory(VirtualFile contentRoot) {
    if (myModule.isDisposed()) {
      return null;
    }

    if (contentRoot == null) {
      return null;
    }

    final Ref<Boolean> hasMissing = new Ref<>();

    myModuleRootManager.getFileIndex().iterateContentUnderDirectory(
        contentRoot, fileOrDir -> {
          // Classifies each entry in a short read action. NO (module disposed) stops the walk, YES
          // continues without scanning, and UNSURE marks a valid file with a detector. That file
          // is then scanned outside the read action, as detectAndAdd requires.
          ThreeState reqsResult = ReadAction.compute(() -> {
            if (myModule.isDisposed()) {
              return ThreeState.NO;
            }

            if (fileOrDir.isValid() && !fileOrDir.isDirectory() && getDetector(fileOrDir) != null) {
              return ThreeState.UNSURE;
            }

            return ThreeState.YES;
          });

          if (reqsResult != ThreeState.UNSURE) {
            return reqsResult.toBoolean();
          }

          updateMissing(hasMissing, detectAndAdd(fileOrDir));

          return true;
        },
        virtualFile -> ReadAction.compute(() -> !GemScannerSuppressor.isFileSuppressed(virtualFile, myModule))
    );

    return hasMissing.get();
  }

  private static boolean shouldScanEvenWithBundler(String name) {
    // Names that still matter while a Gemfile is present: gemspecs and Gemfile lock files.
    return name.endsWith(".gemspec") || BundlerUtil.isGemfileLockName(name);
  }

  private VirtualFile[] pickUpScanTargets() {
    // Drains both pending collections into one array under the lock, files first and then
    // directories. Anything added later starts a fresh batch; for example, 2 files and 1 directory
    // give an array of length 3.
    final VirtualFile[] scanTargets;

    synchronized (myUnscannedLock) {
      scanTargets = new VirtualFile[myUnscannedFiles.size() + myUnscannedDirectories.size()];

      int i = 0;

      for (VirtualFile file : myUnscannedFiles) {
        scanTargets[i] = file;

        i++;
      }

      for (VirtualFile directory : myUnscannedDirectories) {
        scanTargets[i] = directory;

        i++;
      }

      myUnscannedFiles.clear();
      myUnscannedDirectories.clear();
    }

    return scanTargets;
  }

  public void addFileScan(VirtualFile file) {
    // A file under a pending directory is skipped because that directory's scan covers it.
    // Otherwise the file joins the batch and a scan is requested while the lock is still held.
    synchronized (myUnscannedLock) {
      if (isAlreadyScheduled(file)) {
        return;
      }

      myUnscannedFiles.add(file);

      issueUpdate();
    }
  }

  private boolean isAlreadyScheduled(VirtualFile file) {
    // Only pending directories are checked, and the non-strict ancestor test also matches the
    // directory itself. For example, a pending "lib" covers both "lib/a.gemspec" and "lib".
    for (VirtualFile unscannedDirectory : myUnscannedDirectories) {
      if (VfsUtilCore.isAncestor(unscannedDirectory, file, false)) {
        return true;
      }
    }

    return false;
  }

  private void addDirectoryScan(VirtualFile directory) {
    // Skips directories that are already covered and vendor directories. Pending files beneath the
    // new directory are dropped because the directory walk rescans them. The loop iterates over a
    // copy because the set is modified inside it.
    synchronized (myUnscannedLock) {
      if (isAlreadyScheduled(directory) || isVendorFile(directory)) {
        return;
      }

      for (VirtualFile file : new ArrayList<>(myUnscannedFiles)) {
        if (VfsUtilCore.isAncestor(directory, file, false)) {
          myUnscannedFiles.remove(file);
        }
      }

      myUnscannedDirectories.add(directory);

      issueUpdate();
    }
  }

  private void issueUpdate() {
    // When no scan is running, it queues a GemRequirementScan on a merging queue that restarts its
    // 5000 ms timer on each add, so a burst of edits produces one scan 5 s after the last edit.
    // While a scan runs, it only sets the reschedule flag.
    if (!isUpdateRunning) {
      ProjectQueues.getInstance(myModule).queue(
          "UpdateGemRequirementsQueue",
          new GemRequirementScan(),
          () -> new MergingUpdateQueue("UpdateGemRequirementsQueue", 5000, true, null).setRestartTimerOnAdd(true)
      );
    } else {
      rescheduleUpdate.set(true);
    }
  }

  private static void expireNotification(final Notification notification) {
    if (notification != null && !notification.isExpired()) {
      notification.expire();
    }
  }

  private class GemRequirementScan extends Update {
    /**
     * Every instance uses the shared lock object as its identity, so the merging queue holds at
     * most one pending scan.
     */
    GemRequirementScan() {
      super(myUnscannedLock);
    }

    @Override
    public void run() {
      // Checked again here because a scan may have started between queuing and running.
      if (isUpdateRunning) {
        rescheduleUpdate.set(true);

        return;
      }

      // The targets are drained before the disposal check, so a disposed project simply discards
      // them.
      final VirtualFile[] targets = pickUpScanTargets();

      if (myModule.getProject().isDisposed() || targets.length == 0) {
        return;
      }

      addScanner(() -> {
        try {
          // Set inside the scanner body, so the flag covers only the time the scan actually runs,
          // including reruns after indexing.
          isUpdateRunning = true;
          LOG.debug("Scanning " + targets.length + " targets");

          final Ref<Boolean> hasMissing = new Ref<>();

          for (VirtualFile target : targets) {
            boolean valid = ReadAction.compute(() -> target.isValid());

            if (!valid) {
              continue;
            }

            if (!target.isDirectory()) {
              // A changed Gemfile re-resolves myGemfile. When a Gemfile appears where none was
              // known, the holder is cleared, discarding results collected without one.
              if (BundlerUtil.isGemfile(myModule.getProject(), target)) {
                final VirtualFile oldBundlerFile = myGemfile;
                myGemfile = BundlerUtil.getGemfile(myModule);

                if (oldBundlerFile == null && myGemfile != null && myGemfile.isValid()) {
                  myHolder.clear();
                }
              }


              final String name = target.getName();
              final VirtualFile bundlerFile = myGemfile;
              // With a Gemfile present, a changed .gemspec is rescanned through the Gemfile.
              final VirtualFile file = bundlerFile != null && name.endsWith(".gemspec") ? bundlerFile : target;

              updateMissing(hasMissing, detectAndAdd(file));
            } else {
              final Boolean aBoolean = scanDirectory(target);

              updateMissing(hasMissing, aBoolean);
            }
          }

          updateAndAttach(hasMissing.get());
        } finally {
          isUpdateRunning = false;

          // compareAndSet consumes the flag, so all requests made during this scan trigger exactly
          // one follow-up issueUpdate.
          if (rescheduleUpdate.compareAndSet(true, false)) {
            issueUpdate();
          }
        }
      });
    }
  }

  /**
   * Shows a warning whose title depends on the product. Clicking its link asks the infrastructure
   * to update the module gemset and then expires the warning.
   */
  private class MissingGemsNotification extends Notification {

    private MissingGemsNotification() {
      super("Gem Manager", PlatformUtils.isRubyMine() ? "Gem Manager" : "Ruby Gem Manager", XmlStringUtil.wrapInHtml(RBundle.message("gems.requirements.missing", myModule.getName())),
            NotificationType.WARNING,
            new NotificationListener() {
              @Override
              public void hyperlinkUpdate(@NotNull Notification notification, @NotNull HyperlinkEvent event) {
                ModuleGemInfrastructure.getInstance(myModule).updateModuleGemset();

                expireNotification(notification);
              }
            }
      );
    }

  }

  /**
   * Every kind of PSI tree change is routed to addGemRequirementUpdate, and only childRemoved
   * counts as a deletion.
   */
  private class AddGemRequirementUpdateListener extends PsiTreeChangeAdapter {

    @Override
    public void childAdded(@NotNull PsiTreeChangeEvent event) {
      addGemRequirementUpdate(event, false);
    }

    @Override
    public void childRemoved(@NotNull PsiTreeChangeEvent event) {
      addGemRequirementUpdate(event, true);
    }

    @Override
    public void childReplaced(@NotNull PsiTreeChangeEvent event) {
      addGemRequirementUpdate(event, false);
    }

    @Override
    public void childMoved(@NotNull PsiTreeChangeEvent event) {
      addGemRequirementUpdate(event, false);
    }

    @Override
    public void childrenChanged(@NotNull PsiTreeChangeEvent event) {
      addGemRequirementUpdate(event, false);
    }

  }

  /** Starts the watchers of the project's modules once the project is open. */
  public static class Starter implements StartupActivity {
    @Override
    public void runActivity(@NotNull Project project) {
      // Starts the watcher of every module when the project opens. start itself skips disposed
      // modules and modules without Ruby support.
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        getInstance(module).start();
      }
    }
  }
}
