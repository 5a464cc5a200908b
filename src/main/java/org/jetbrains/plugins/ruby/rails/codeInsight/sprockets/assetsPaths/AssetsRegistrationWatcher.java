/*
 * Finds the asset load paths a Rails module registers with `assets.paths << "..."` in its
 * application file and initializer files, stores them in the app's SprocketAssetsLoadPathManager
 * and then publishes ASSETS_CHANGED_TOPIC. subscribe runs one scan once the project is initialized
 * and, unless inspection tool launch mode is activated, first installs PSI, VFS, project-root and
 * facet listeners. Those listeners turn changes to the application file, or to anything under the
 * initializers root, into requests on a merging queue, so a rescan starts only after 5 seconds
 * with no new requests. Each scan waits for smart mode and runs as a queued background task under
 * a read action. A Ruby PSI interpreter walks each file and collects the string arguments of shift
 * calls on paths. dispose removes the listeners and the queue.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.ProjectTopics;
import com.intellij.facet.Facet;
import com.intellij.facet.FacetManager;
import com.intellij.facet.FacetManagerAdapter;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.messages.Topic;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cli.RMInspectionToolLaunchSettings;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RShiftExpressionNavigator;
import org.jetbrains.plugins.ruby.util.ProjectQueues;

public class AssetsRegistrationWatcher {
  /**
   * Published on the module message bus after every completed scan; TO_PARENT also delivers it to
   * subscribers on parent buses.
   */
  public static final Topic<AssetsListener> ASSETS_CHANGED_TOPIC = Topic.create("assets changed", AssetsListener.class, Topic.BroadcastDirection.TO_PARENT);
  private static final Logger LOG = Logger.getInstance(AssetsRegistrationWatcher.class);
  /**
   * The interpreter reports the command name only, so a call is also checked against
   * PATHS_CALL_MARKER; together they accept receivers such as config.assets.paths.
   */
  private static final String PATHS_CALL_NAME = "paths";
  private static final String PATHS_CALL_MARKER = "assets.paths";
  /**
   * This is the only interpolation accepted inside a path string; it is replaced by the Rails
   * application root path.
   */
  private static final String RAILS_ROOT_STR_SUBSTITUTION = "#{Rails.root}";

  public interface AssetsListener {
    void rootsChanged(Module module);
  }

  private final MergingUpdateQueue myQueue;
  private final Module myModule;
  /**
   * The three listener fields are set only by enableWatchers and stay null until it runs; dispose
   * resets them to null.
   */
  private VirtualFileListener myVfsListener;
  public PsiTreeChangeAdapter myPsiListener;

  private MessageBusConnection myConnection;

  public AssetsRegistrationWatcher(@NotNull Module module) {
    // 5000 ms merge span, active from the start; restarting the timer on each add means a burst of
    // edits yields one scan, 5 seconds after the last edit.
    myQueue = new MergingUpdateQueue("AssetsRegistrationWatcher", 5000, true, null).setRestartTimerOnAdd(true);
    myModule = module;
  }

  /**
   * Each listener is removed only if it was registered, so this also works when watchers were
   * never enabled. Pending scans are cancelled before the queue itself is disposed.
   */
  public void dispose() {
    if (myVfsListener != null) {
      VirtualFileManager.getInstance().removeVirtualFileListener(myVfsListener);
      myVfsListener = null;
    }
    if (myPsiListener != null) {
      Project project = myModule.getProject();
      PsiManager.getInstance(project).removePsiTreeChangeListener(myPsiListener);
      myPsiListener = null;
    }
    if (myConnection != null) {
      myConnection.disconnect();
      myConnection = null;
    }
    myQueue.cancelAllUpdates();
    Disposer.dispose(myQueue);
  }

  public static AssetsRegistrationWatcher getInstance(Module module) {
    // One instance per module, obtained as a module service.
    return ModuleServiceManager.getService(module, AssetsRegistrationWatcher.class);
  }

  public void subscribe() {
    // A disposed module gets neither listeners nor a scan.
    if (myModule.isDisposed()) return;
    final RailsApp railsApp = RailsApp.fromModule(myModule);

    //These requires must be already applied
    LOG.assertTrue(railsApp != null);

    StartupManager startupManager = StartupManager.getInstance(myModule.getProject());

    // Deferred until project startup finishes. Watchers are enabled before the first scan, so a
    // change made during that scan still queues a rescan.
    startupManager.runWhenProjectIsInitialized(() -> {
      // In inspection tool launch mode no listeners are installed; only this single scan runs.
      if (!RMInspectionToolLaunchSettings.getInstance().isActivated())
        enableWatchers(railsApp);

      createScanTask(myModule, railsApp).run();
    });
  }

  private void enableWatchers(@NotNull final RailsApp railsApp) {
    final String applicationRbUrl = railsApp.getApplicationFileUrl();
    final String initializersRootUrl = railsApp.getInitializersRootUrl();

    // Without an application file URL no listener is registered, and only the initial scan
    // happens.
    if (applicationRbUrl == null) return;

    // Only the VFS listener is checked because both listeners are set together; calling subscribe
    // twice on the same watcher trips this assertion.
    assert myVfsListener == null : "Double assets watcher registration";

    // Every kind of PSI change goes to processPsiEvent. The two URLs are captured here, so they
    // stay fixed for the life of these listeners.
    myPsiListener = new PsiTreeChangeAdapter() {
      public void childAdded(@NotNull final PsiTreeChangeEvent event) {
        processPsiEvent(event, applicationRbUrl, initializersRootUrl);
      }

      public void childRemoved(@NotNull final PsiTreeChangeEvent event) {
        processPsiEvent(event, applicationRbUrl, initializersRootUrl);
      }

      public void childReplaced(@NotNull final PsiTreeChangeEvent event) {
        processPsiEvent(event, applicationRbUrl, initializersRootUrl);
      }

      public void childMoved(@NotNull final PsiTreeChangeEvent event) {
        processPsiEvent(event, applicationRbUrl, initializersRootUrl);
      }

      public void childrenChanged(@NotNull final PsiTreeChangeEvent event) {
        processPsiEvent(event, applicationRbUrl, initializersRootUrl);
      }
    };

    PsiManager.getInstance(myModule.getProject()).addPsiTreeChangeListener(myPsiListener);

    // Covers create, delete, move and copy; edits to an open file's contents reach processPsiEvent
    // through the PSI listener above.
    myVfsListener = new VirtualFileListener() {
      public void fileCreated(@NotNull final VirtualFileEvent event) {
        processFileEvent(event.getFile(), applicationRbUrl, initializersRootUrl);
      }

      public void fileDeleted(@NotNull final VirtualFileEvent event) {
        processFileEvent(event.getFile(), applicationRbUrl, initializersRootUrl);
      }

      public void fileMoved(@NotNull final VirtualFileMoveEvent event) {
        processFileEvent(event.getFile(), applicationRbUrl, initializersRootUrl);
      }

      public void fileCopied(@NotNull final VirtualFileCopyEvent event) {
        processFileEvent(event.getFile(), applicationRbUrl, initializersRootUrl);
      }
    };

    VirtualFileManager.getInstance().addVirtualFileListener(myVfsListener);

    // The connection belongs to this watcher and is disconnected in dispose.
    myConnection = myModule.getProject().getMessageBus().connect();
    myConnection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
      public void rootsChanged(@NotNull final ModuleRootEvent event) {
        // Any project root change queues a rescan, whichever module it concerns.
        scheduleAssetsPathsRefresh();
      }
    });
    myConnection.subscribe(FacetManager.FACETS_TOPIC, new FacetManagerAdapter() {
      public void facetAdded(@NotNull final Facet facet) {
        // Only a Rails facet added to this module queues a rescan; facet removal queues nothing.
        if ((facet instanceof BaseRailsFacet) && (myModule == facet.getModule())) {
          scheduleAssetsPathsRefresh();
        }
      }

      public void facetRemoved(@NotNull final Facet facet) {
      }
    });
  }

  private void processPsiEvent(PsiTreeChangeEvent event, @NotNull final String applicationRbUrl,
                               @NotNull final String initializersRootUrl) {
    final PsiFile file = event.getFile();

    // Events without a containing file are ignored.
    if (file != null) {
      processFileEvent(file.getVirtualFile(), applicationRbUrl, initializersRootUrl);
    }
  }

  private void processFileEvent(@Nullable VirtualFile file, @NotNull final String applicationRbUrl,
                                @NotNull final String initializersRootUrl) {
    if (file == null) return;
    final String url = file.getUrl();

    // The application file must match its URL exactly and must not be a directory.
    if (!file.isDirectory() && applicationRbUrl.equals(url)) {
      scheduleAssetsPathsRefresh();
      return;
    }

    if (url.contains(initializersRootUrl)) {
      scheduleAssetsPathsRefresh();
      return;
    }
  }

  private void scheduleAssetsPathsRefresh() {
    // A new update object is made per request, but all of them share one identity, so the queue
    // keeps at most one pending scan.
    myQueue.queue(new MyAssetsPathScan(myModule));
  }

  /**
   * Builds a two-layer runnable. The outer layer waits for smart mode, then queues a background
   * task in the project queue. That task returns if the project is gone and otherwise runs
   * doScanAssets inside a read action, because the scan reads PSI. railsApp is captured now and
   * may be null; doScanAssets then does nothing.
   */
  private static Runnable createScanTask(@NotNull final Module module, @Nullable final RailsApp railsApp) {
    final Runnable doScanRunnable = new Runnable() {
      public void run() {
        doScanAssets(module, railsApp);
      }
    };

    return new Runnable() {
      public void run() {
        Project project = module.getProject();
        DumbService.getInstance(project).runWhenSmart(() -> ProjectQueues.getInstance(project).queue(
                RBundle.message("rails.assets.scan.paths"),
                new Task.Backgroundable(project, RBundle.message("rails.assets.scan.paths.for", module.getName()), false) {
                  public void run(@NotNull final ProgressIndicator indicator) {
                    if (myProject == null || myProject.isDisposed()) return;
                    ApplicationManager.getApplication().runReadAction(doScanRunnable);
                  }
                })
        );
      }
    };
  }

  /**
   * Any early return leaves the stored paths as they were and publishes nothing. Otherwise a fresh
   * list is built, handed over as a whole even when empty, and the topic is published.
   */
  private static void doScanAssets(final Module module, final RailsApp railsApp) {
    if (module.isDisposed()) return;
    if (railsApp == null) return;

    if (!SprocketsUtil.railsWithAssetsSupport(module)) return;

    List<String> paths = new ArrayList<>(2);
    scanForAssetsRegistration(module, railsApp, paths);
    SprocketAssetsLoadPathManager.getInstance(railsApp).setUsedDefinedAssetsRootPaths(paths);

    // syncPublisher calls subscribers at once, on this background thread and still inside the read
    // action.
    module.getMessageBus().syncPublisher(ASSETS_CHANGED_TOPIC).rootsChanged(module);
  }

  /**
   * Files are scanned in a fixed order: the application file first, then each file under the
   * initializers directory, and paths are appended in that order. With assets disabled the list
   * stays empty.
   */
  private static void scanForAssetsRegistration(@NotNull final Module module,
                                               @NotNull final RailsApp railsApp,
                                               @NotNull final List<String> foundPaths) {
    if (!SprocketsUtil.areAssetsEnabled(railsApp)) return;

    final String initializersRootUrl = railsApp.getInitializersRootUrl();
    final VirtualFileManager fileManager = VirtualFileManager.getInstance();

    final PsiManager psiManager = PsiManager.getInstance(module.getProject());

    final VirtualFile applicationRbFile = railsApp.getApplicationFile();
    if (applicationRbFile != null) {
      lookupAssetsInFile(applicationRbFile, railsApp, psiManager, foundPaths);
    }

    final VirtualFile initializersRootDir = fileManager.findFileByUrl(initializersRootUrl);
    if (initializersRootDir != null) {
      final ModuleFileIndex fileIndex = ModuleRootManager.getInstance(module).getFileIndex();

      // The index visits the directory and its descendants that are module content; returning true
      // keeps iterating, and only non-directory entries are interpreted.
      fileIndex.iterateContentUnderDirectory(initializersRootDir, fileOrDir -> {
        if (!fileOrDir.isDirectory()) {
          lookupAssetsInFile(fileOrDir, railsApp, psiManager, foundPaths);
        }

        return true;
      });
    }
  }

  private static void lookupAssetsInFile(@NotNull final VirtualFile file,
                                         @NotNull final RailsApp railsApp,
                                         @NotNull final PsiManager psiManager,
                                         @NotNull final List<String> foundPaths) {
    // The root is needed only to expand #{Rails.root}, yet without it the file is not scanned at
    // all.
    final VirtualFile railsApplicationRoot = railsApp.getRailsApplicationRoot();
    if (railsApplicationRoot == null) return;

    final PsiFile psiFile = psiManager.findFile(file);
    if (psiFile == null) {
      LOG.warn("Unable to find PsiFile for " + file.getPath());
      return;
    }

    RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
    PsiCallable callable = new PsiCallable() {
      // Called by the interpreter for each call it meets in the file.
      public void processCall(RCallArguments arguments) {
        String cmdName = arguments.getCommand();

        if (!PATHS_CALL_NAME.equals(cmdName)) return;

        PsiElement callElement = arguments.getCallElement();
        // The call must be the left operand of a shift, as in `config.assets.paths << x`; a plain
        // `assets.paths` read is skipped.
        RBinaryExpression shiftExpression = RShiftExpressionNavigator.getShiftExpressionByLeftPart(callElement);
        if (shiftExpression == null) return;

        String callElementText = callElement.getText();
        if (!callElementText.endsWith(PATHS_CALL_MARKER)) return;

        RPsiElement shiftArgument = shiftExpression.getRightOperand();
        if (shiftArgument == null) return;
        // Arguments that are not string literals, such as a variable or a method call, are logged
        // and skipped.
        if (!(shiftArgument instanceof RStringLiteral)) {
          LOG.warn("Asset loadpath registration: Unrecognized argument detected: " + shiftArgument.getText());
          return;
        }

        String dirPath;
        List<RExpressionSubstitution> substitutions = ((RStringLiteral)shiftArgument).getExpressionSubstitutions();
        int substitutionsCount = substitutions.size();
        // With no substitutions the literal's unquoted text is stored as the path.
        if (substitutionsCount == 0) {
          // really simple expression like assets.path << "css"
          dirPath = StringUtil.unquoteString(shiftArgument.getText());
        }
        else if (substitutionsCount == 1) {
          // Quotes are stripped here too. For example "#{Rails.root}/vendor/x" under root
          // /home/app becomes /home/app/vendor/x.
          final String pathCandidate = StringUtil.unquoteString(shiftArgument.getText());
          if (!pathCandidate.contains(RAILS_ROOT_STR_SUBSTITUTION)) {
            LOG.warn("Asset loadpath registration: Unrecognized substitutions detected in string argument: " + pathCandidate);
            return;
          }

          // For example, under a root of /home/app, "#{Rails.root}/vendor/x" becomes
          // /home/app/vendor/x.
          dirPath = pathCandidate.replace(RAILS_ROOT_STR_SUBSTITUTION, railsApplicationRoot.getPath());
        }
        else {
          // Two or more substitutions are rejected, even if each one is #{Rails.root}.
          LOG.warn("Asset loadpath registration: Unrecognized substitutions detected in string argument: " + shiftArgument.getText());
          return;
        }

        if (dirPath == null) return;
        // Paths are appended as found; the same path registered twice appears twice.
        foundPaths.add(dirPath);
      }
    };

    interpreter.interpret(psiFile, callable);
  }

  /**
   * A queued rescan request. It looks up the RailsApp again when it runs, so it reflects the
   * module's current state, and it passes through the same smart-mode wait and background queue as
   * the initial scan.
   */
  private static class MyAssetsPathScan extends Update {
    private final Module myModule;

    MyAssetsPathScan(@NotNull final Module module) {
      // This string is the update's identity; MergingUpdateQueue treats updates with equal
      // identity as the same, which is what collapses repeated requests into one.
      super("Rails assets paths scan");
      myModule = module;
    }

    public void run() {
      if (myModule.isDisposed()) return;
      RailsApp railsApp = RailsApp.fromModule(myModule);

      final Runnable runnable = AssetsRegistrationWatcher.createScanTask(myModule, railsApp);
      runnable.run();
    }
  }
}
