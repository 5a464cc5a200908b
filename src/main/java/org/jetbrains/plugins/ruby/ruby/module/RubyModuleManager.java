/*
 * Keeps Ruby modules in step with the Gemfiles found in the project: a Gemfile directory becomes a
 * new auto-created module, and an auto-created module whose Gemfile is gone or no longer fits is
 * disposed. Dumb-mode, root, module and file-system events either queue a merged full rescan or
 * call addModuleIfNecessary and removeModuleWithoutGemFile directly. Depending on the settings, a
 * new Gemfile produces a module at once or is held in a pending set until the user confirms it
 * through a notification and a chooser dialog. Directories the user rejected form a blacklist that
 * is persisted as macro-collapsed paths through getState and loadState. Changes the component
 * makes itself run under myInternalChange, so its own listeners ignore them.
 */
package org.jetbrains.plugins.ruby.ruby.module;

import com.intellij.ProjectTopics;
import com.intellij.ide.util.ChooseElementsDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PathMacroManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.ModuleListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.AtomicClearableLazyValue;
import com.intellij.openapi.util.AtomicNotNullLazyValue;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PlatformUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.module.GemScannerSuppressor;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * Automatically creates proper Ruby modules when detects Gemfile in any of project directories, or offers the user
 * to create them.
 */
@State(name = "RubyModuleManagerSettings", storages = @Storage("$WORKSPACE_FILE$"))
public class RubyModuleManager implements ProjectComponent, Disposable, PersistentStateComponent<RubyModuleManagerSettings> {

  private static final Logger LOG = Logger.getInstance(RubyModuleManager.class);

  @NotNull
  private final Project myProject;
  @NotNull
  private final ProjectFileIndex myProjectFileIndex;

  /**
   * Serves as the persisted state and as the live configuration; getState rewrites its blacklisted
   * paths from the in-memory set before handing it to the platform.
   */
  private final RubyModuleManagerSettings mySettings = new RubyModuleManagerSettings();

  /**
   * Built on first access from the stored paths: macros are expanded, and only paths that resolve
   * to valid existing directories are kept. loadState drops it so that the next access rebuilds it
   * from the new paths; writers lock on this provider object.
   */
  private final AtomicClearableLazyValue<Set<VirtualFile>> myBlackListedRootsSetProvider =
    AtomicClearableLazyValue.create(() -> {
      final PathMacroManager pathMacroManager = getPathMacroManager();

      return mySettings.getBlackListedRootsPaths()
        .stream()
        .map(path -> VfsUtil.findFileByIoFile(new File(pathMacroManager.expandPath(path)), true))
        .filter(virtualFile -> (virtualFile != null && virtualFile.isValid() && virtualFile.isDirectory()))
        .collect(Collectors.toSet());
    });
  /**
   * Arguments are the name, a 2000 ms merge window, active from the start, no modality component,
   * this component as parent disposable, no activation component, and execution on the event
   * dispatch thread.
   */
  private final AtomicNotNullLazyValue<MergingUpdateQueue> mySuggestionQueueProvider =
    AtomicNotNullLazyValue.createValue(() -> new MergingUpdateQueue(
      "Shows notification about new Gemfiles",
      2000,
      true,
      null,
      this,
      null,
      true
    ));
  /**
   * Holds Gemfiles waiting for the user's answer. suggestGemfiles swaps in a fresh set atomically,
   * so any Gemfile added during or after the dialog lands in the next batch and is not lost.
   */
  private final AtomicReference<Set<VirtualFile>> myQueuedGemFilesReference =
    new AtomicReference<>(ContainerUtil.newConcurrentSet());

  /**
   * Rescans wait 500 ms; each request uses the same update identity, so a burst of root changes
   * collapses into one scan.
   */
  private final AtomicNotNullLazyValue<MergingUpdateQueue> myRescanQueueProvider =
    AtomicNotNullLazyValue.createValue(() -> new MergingUpdateQueue(
      "Runs project scanning for new modules",
      500,
      true,
      null,
      this,
      null,
      true
    ));

  /**
   * True only while doAsInternalWriteAction runs; the roots and module listeners check it to
   * ignore module changes this component made itself.
   */
  private boolean myInternalChange = false;

  public RubyModuleManager(@NotNull final Project project) {
    myProject = project;
    myProjectFileIndex = ProjectFileIndex.getInstance(myProject);
  }

  @Override
  public void projectOpened() {
    final MessageBusConnection messageBusConnection = myProject.getMessageBus().connect();

    // Pending rescans are dropped when indexing starts; on leaving dumb mode both a suggestion and
    // a full scan are queued, so work skipped during indexing is redone.
    messageBusConnection.subscribe(DumbService.DUMB_MODE, new DumbService.DumbModeListener() {
      @Override
      public void enteredDumbMode() {
        myRescanQueueProvider.getValue().cancelAllUpdates();
      }

      @Override
      public void exitDumbMode() {
        queueSuggestion();
        queueFullScan();
      }
    });

    messageBusConnection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
      @Override
      public void rootsChanged(@NotNull final ModuleRootEvent event) {
        if (!myInternalChange) {
          queueFullScan();
        }
      }
    });

    // A module the user removes gets its content roots blacklisted, so the next scan does not
    // recreate it from the Gemfile still sitting in that directory.
    messageBusConnection.subscribe(ProjectTopics.MODULES, new ModuleListener() {
      @Override
      public void moduleRemoved(@NotNull final Project project, @NotNull final Module module) {
        if (!myInternalChange) {
          blackListRoots(Arrays.asList(ModuleRootManager.getInstance(module).getContentRoots()));
        }
      }
    });

    // Registered with this component as parent disposable, so the listener goes away when the
    // component is disposed.
    VirtualFileManager.getInstance().addVirtualFileListener(new MyFileListener(), this);
  }

  @NotNull
  private PathMacroManager getPathMacroManager() {
    return PathMacroManager.getInstance(myProject);
  }

  @Override
  public void projectClosed() {
  }

  /**
   * Repeated calls inside the 500 ms window merge into one run, because every update carries the
   * same identity string.
   */
  public void queueFullScan() {
    myRescanQueueProvider.getValue().queue(Update.create("Scan for new modules", () -> rescanForNewModules()));
  }

  /**
   * Modules are considered when silent creation is on or when the user is to be asked; with both
   * flags false, non-forced additions stop here.
   */
  private boolean shouldCreateModule() {
    return mySettings.isShouldCreateModules() || shouldAskUser();
  }

  private boolean shouldAskUser() {
    return mySettings.isShouldAskUser();
  }

  /**
   * The callback receives every Gemfile on the EDT. Obsolete auto-created modules are disposed
   * first, then each valid Gemfile is tried without forcing, so blacklist and ask rules still
   * apply.
   */
  private void rescanForNewModules() {
    BundlerUtil.processGemFilesOnEdt(myProject, allGemfiles -> {
      // Delete empty modules if they have been created based on gemfiles
      for (final Module rubyModule : RModuleUtil.getInstance().getAllModulesWithRubySupport(myProject)) {
        removeModuleWithoutGemFile(rubyModule);
      }

      // Create new modules
      if (shouldCreateModule()) {
        for (final VirtualFile gemFile : allGemfiles) {
          if (gemFile != null && gemFile.isValid()) {
            addModuleIfNecessary(false, gemFile);
          }
        }
      }
    });
  }

  /**
   * The finally block clears the flag even if the runnable throws; otherwise the listeners would
   * ignore every later change.
   */
  private void doAsInternalWriteAction(@NotNull final Runnable runnable) {
    WriteAction.run(() -> {
      myInternalChange = true;

      try {
        runnable.run();
      } finally {
        myInternalChange = false;
      }
    });
  }

  /**
   * Takes the directory that held a Gemfile and acts only when that directory is itself a content
   * root of its module. A module that merely contains the directory further down is left alone.
   */
  private void removeModuleWithoutGemFile(@Nullable final VirtualFile contentRoot) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    if (contentRoot == null || !contentRoot.isValid() || !contentRoot.isDirectory()) {
      return;
    }

    final Module module = ModuleUtilCore.findModuleForFile(contentRoot, myProject);

    if (module == null) {
      return;
    }

    final VirtualFile[] moduleRoots = ModuleRootManager.getInstance(module).getContentRoots();

    if (ArrayUtil.contains(contentRoot, moduleRoots)) {
      removeModuleWithoutGemFile(module);
    }
  }

  /**
   * Disposal runs as an internal change, so moduleRemoved does not blacklist the roots of a module
   * this component removed itself.
   */
  private void removeModuleWithoutGemFile(@Nullable final Module module) {
    if (shouldRemoveModule(module)) {
      doAsInternalWriteAction(() -> ModuleManager.getInstance(myProject).disposeModule(module));
    }
  }

  /**
   * Only non-disposed modules marked auto-created are candidates. One is removed when it lacks
   * exactly one valid content root, or when the root's parent is excluded or library content. If
   * that parent lies in some module, it is also removed when its Gemfile is gone or suppressed.
   * Example: module at /p/app with /p in the root module and the Gemfile deleted gives true; a
   * module whose parent belongs to no module is kept.
   */
  private boolean shouldRemoveModule(@Nullable final Module module) {
    if (module == null) {
      return false;
    }

    if (module.isDisposed() || !RubyModuleProperties.getInstance(module).isAutoCreated()) {
      return false;
    }

    final VirtualFile[] contentRoots = ModuleRootManager.getInstance(module).getContentRoots();

    if (contentRoots.length != 1) {
      return true;
    }

    final VirtualFile mainContentRoot = contentRoots[0];

    if (mainContentRoot == null || !mainContentRoot.isValid()) {
      return true;
    }

    final VirtualFile moduleContainment = mainContentRoot.getParent();

    if (moduleContainment != null && (myProjectFileIndex.isExcluded(moduleContainment) || myProjectFileIndex.isInLibrary(moduleContainment))) {
      return true;
    }

    if (moduleContainment != null && ModuleUtilCore.findModuleForFile(moduleContainment, myProject) != null) {
      final VirtualFile gemFile = BundlerUtil.getGemfile(module);

      return gemFile == null || GemScannerSuppressor.isFileSuppressed(gemFile, module);
    }

    return false;
  }

  private void addModuleIfNecessary(@Nullable final VirtualFile gemFile) {
    addModuleIfNecessary(false, gemFile);
  }

  /**
   * Blacklisting works on directories, so each Gemfile is mapped to its parent; a Gemfile without
   * a parent is skipped.
   */
  private void blackListGemFiles(@NotNull final Collection<VirtualFile> gemFiles) {
    blackListRoots(gemFiles.stream()
                     .map(gemFile -> gemFile.getParent())
                     .filter(Objects::nonNull)
                     .collect(Collectors.toList())
    );
  }

  /**
   * Locks on the lazy provider, the same monitor used by unblacklistRootAndAddModuleIfNecessary.
   */
  private void blackListRoots(@NotNull final Collection<VirtualFile> roots) {
    synchronized (myBlackListedRootsSetProvider) {
      getBlackListedRoots().addAll(roots);
    }
  }

  /**
   * Takes the root off the blacklist, then forces creation, which bypasses both settings flags. If
   * the root has no Gemfile, the null is rejected inside addModuleIfNecessary.
   */
  void unblacklistRootAndAddModuleIfNecessary(@NotNull final VirtualFile root) {
    synchronized (myBlackListedRootsSetProvider) {
      getBlackListedRoots().remove(root);
    }

    addModuleIfNecessary(true, BundlerUtil.getGemfile(myProject, root));
  }

  /**
   * The checks give up, in order: when nothing is forced and the settings forbid creation, when
   * the Gemfile is unusable or the project is disposed, when the file is excluded, when its
   * directory is invalid or blacklisted, and when a containing module suppresses the Gemfile or
   * already has that directory as a content root.
   */
  private void addModuleIfNecessary(final boolean forceAddition, @Nullable final VirtualFile gemFile) {
    if (!(shouldCreateModule() || forceAddition)) {
      return;
    }

    if (gemFile == null || !gemFile.isValid() || myProject.isDisposed()) {
      return;
    }

    if (myProjectFileIndex.isExcluded(gemFile)) {
      return;
    }

    final VirtualFile gemFileRoot = gemFile.getParent();

    if (gemFileRoot == null || !gemFileRoot.isValid()) {
      return;
    }

    if (getBlackListedRoots().contains(gemFileRoot)) {
      return;
    }

    final ModuleManager moduleManager = ModuleManager.getInstance(myProject);

    final Module containingModule = ModuleUtilCore.findModuleForFile(gemFileRoot, myProject);

    if (containingModule != null) {
      if (GemScannerSuppressor.isFileSuppressed(gemFile, containingModule)) {
        return;
      }

      for (final VirtualFile moduleContentRoot : ModuleRootManager.getInstance(containingModule).getContentRoots()) {
        if (moduleContentRoot.equals(gemFileRoot)) {
          return;
        }
      }
    }

    // Example: with shouldCreateModules true and shouldAskUser false the module is created
    // silently; with shouldAskUser true and no forcing, the Gemfile is queued for the notification
    // instead.
    if (forceAddition || !shouldAskUser()) {
      doAsInternalWriteAction(() -> {
        final String moduleRoot = gemFileRoot.getPath();
        // The module is named after the Gemfile's directory, made unique, and its .iml goes to the
        // location chosen by getImlFileRoot, with module type RUBY_MODULE.
        final Module newModule = moduleManager
          .newModule(FileUtil.join(getImlFileRoot(moduleRoot), getNewModuleName(gemFileRoot.getName()) + ".iml"), "RUBY_MODULE");
        ModifiableRootModel model = ModuleRootManager.getInstance(newModule).getModifiableModel();

        model.setSdk(getPreferableSdk(gemFileRoot));
        model.addContentEntry(gemFileRoot);

        // The content entry and SDK must be committed before the module counts as set up; the
        // auto-created mark set next is what later lets shouldRemoveModule dispose it.
        model.commit();

        RubyModuleProperties.getInstance(newModule).setAutoCreated(true);

        // The Rails facet is configured only outside IntelliJ IDEA proper or in unit-test mode,
        // and only when the directory holds a Rails app.
        if ((!PlatformUtils.isIntelliJ() || ApplicationManager.getApplication().isUnitTestMode())
            && RailsUtil.containsRailsApp(moduleRoot)) {
          RailsFacetUtil.configureRailsFacet(gemFileRoot, newModule);
        }
      });
    } else {
      // Added to a set, so a Gemfile reported several times appears once in the dialog.
      myQueuedGemFilesReference.get().add(gemFile);

      queueSuggestion();
    }
  }

  /**
   * Waits for smart mode, then queues under identity this, so calls within the 2000 ms window
   * produce one notification. If indexing restarted before the update ran, it re-queues itself. An
   * empty pending set shows nothing.
   */
  private void queueSuggestion() {
    DumbService.getInstance(myProject).runWhenSmart(() ->
      mySuggestionQueueProvider.getValue().queue(Update.create(this, () -> {
        if (DumbService.isDumb(myProject)) {
          queueSuggestion();

          return;
        }

        if (myQueuedGemFilesReference.get().isEmpty()) {
          return;
        }

        final Notification notification = new Notification(
          RBundle.message("module.manager.notification.group"),
          RBundle.message("module.manager.notification.title"),
          RBundle.message("module.manager.notification.text"),
          NotificationType.INFORMATION
        );

        notification.addAction(new AnAction(RBundle.message("button.configure")) {
          @Override
          public void actionPerformed(@NotNull final AnActionEvent e) {
            // The notification expires before the dialog opens, so its Configure action cannot be
            // used twice for one batch.
            notification.expire();

            suggestGemfiles();
          }
        });

        Notifications.Bus.notify(notification, myProject);
      }))
    );
  }

  private void suggestGemfiles() {
    // The batch is taken atomically and the pending set restarted empty.
    final Set<VirtualFile> gemFilesToScan = myQueuedGemFilesReference.getAndSet(ContainerUtil.newConcurrentSet());

    if (gemFilesToScan.isEmpty()) return;

    final Set<VirtualFile> blackListedRoots = getBlackListedRoots();

    // The blacklist is checked again because roots may have been blacklisted after these Gemfiles
    // were queued.
    final List<VirtualFile> filteredGemFilesToScan = ContainerUtil.filter(gemFilesToScan, gemFile -> {
      final VirtualFile root = gemFile.getParent();

      return root != null && !blackListedRoots.contains(root);
    });

    if (filteredGemFilesToScan.isEmpty()) {
      return;
    }

    final MyDialog dialog = new MyDialog(myProject, filteredGemFilesToScan);

    dialog.show();

    // Don't show turns off asking for good; the silent-create checkbox then decides whether later
    // Gemfiles create modules without asking or are ignored.
    if (dialog.isDontShowSelected()) {
      mySettings.setShouldAskUser(false);
      mySettings.setShouldCreateModules(dialog.isSilentCreateSelected());
    }

    if (dialog.isOK()) {
      final List<VirtualFile> gemFilesToAdd = dialog.getMarkedElements();

      // Leaves only the Gemfiles the user unchecked, and these are blacklisted. The checked ones
      // are forced, since the settings may just have been switched off. Cancelling blacklists the
      // whole batch.
      filteredGemFilesToScan.removeAll(gemFilesToAdd);

      blackListGemFiles(filteredGemFilesToScan);

      gemFilesToAdd.forEach(gemFile -> addModuleIfNecessary(true, gemFile));
    } else {
      blackListGemFiles(filteredGemFilesToScan);
    }
  }

  /**
   * Returns the content root when iml files are kept inside modules or when no project directory
   * store exists. Otherwise it returns its modules subdirectory, created if missing. A failed
   * creation logs a warning and falls back to the content root.
   */
  @NotNull
  private String getImlFileRoot(@NotNull final String moduleContentRootPath) {
    if (mySettings.isPutImlFilesInsideModules()) {
      return moduleContentRootPath;
    }

    final VirtualFile projectBaseDir = myProject.getBaseDir();

    if (projectBaseDir == null) {
      return moduleContentRootPath;
    }

    final VirtualFile ideaDir = projectBaseDir.findChild(Project.DIRECTORY_STORE_FOLDER);

    if (ideaDir == null) {
      return moduleContentRootPath;
    }

    try {
      final VirtualFile modulesDirectory = VfsUtil.createDirectoryIfMissing(ideaDir, "modules");

      //noinspection ConstantConditions
      return modulesDirectory == null ? moduleContentRootPath : modulesDirectory.getPath();
    } catch (IOException e) {
      LOG.warn("Could not create a " + Project.DIRECTORY_STORE_FOLDER + "/modules directory", e);

      return moduleContentRootPath;
    }
  }

  /**
   * Appends 1, 2, ... until the name is unused. Example: with app and app1 taken, the result is
   * app2.
   */
  @NotNull
  private String getNewModuleName(@NotNull final String baseName) {
    ApplicationManager.getApplication().assertReadAccessAllowed();

    String moduleName = baseName;

    final ModuleManager moduleManager = ModuleManager.getInstance(myProject);

    for (int i = 1; moduleManager.findModuleByName(moduleName) != null; ++i) {
      moduleName = baseName + i;
    }

    return moduleName;
  }

  /**
   * Tries, in order: the SDK of the project's Ruby-supported module, the SDK found for the Gemfile
   * directory's parent, the project SDK if it is a Ruby SDK, then the first non-null SDK of any
   * Ruby module. With none of these it returns null and the module gets no SDK.
   */
  @Nullable
  private Sdk getPreferableSdk(@NotNull final VirtualFile gemFileRoot) {
    final RModuleUtil rubyModuleUtil = RModuleUtil.getInstance();

    final Sdk modulesSdk = rubyModuleUtil.findRubySdkForModule(rubyModuleUtil.getModuleWithRubySupport(myProject));

    if (modulesSdk != null) {
      return modulesSdk;
    }

    final Sdk sdkByDirectory = rubyModuleUtil.findRubySdkForVirtualFile(myProject, gemFileRoot.getParent());

    if (sdkByDirectory != null) {
      return sdkByDirectory;
    }

    final Sdk projectDefaultSdk = ProjectRootManager.getInstance(myProject).getProjectSdk();

    if (RubySdkUtil.isRubySDK(projectDefaultSdk)) {
      return projectDefaultSdk;
    }

    return Arrays.stream(rubyModuleUtil.getAllModulesWithRubySupport(myProject))
      .map(module -> rubyModuleUtil.findRubySdkForModule(module))
      .filter(Objects::nonNull)
      .findFirst()
      .orElse(null);
  }

  @Override
  public void dispose() {
  }

  private Set<VirtualFile> getBlackListedRoots() {
    return myBlackListedRootsSetProvider.getValue();
  }

  /**
   * Only exact matches count; a subdirectory of a blacklisted root is not reported as blacklisted.
   */
  public boolean isBlackListed(@NotNull final VirtualFile virtualFile) {
    return getBlackListedRoots().contains(virtualFile);
  }

  @NotNull
  @Override
  public RubyModuleManagerSettings getState() {
    // Paths are collapsed to macros so the workspace file does not hold absolute paths, and roots
    // that are no longer valid directories are dropped from what gets stored.
    final PathMacroManager pathMacroManager = getPathMacroManager();

    mySettings.setBlackListedRootsPaths(getBlackListedRoots()
                                          .stream()
                                          .filter(virtualFile -> virtualFile != null && virtualFile.isValid() && virtualFile.isDirectory())
                                          .map(virtualFile -> pathMacroManager.collapsePath(virtualFile.getPath()))
                                          .collect(Collectors.toList())
    );

    return mySettings;
  }

  @Override
  public void loadState(@NotNull final RubyModuleManagerSettings state) {
    // After the bean copy the cached set is stale, so it is dropped and rebuilt from the new paths
    // on the next read.
    XmlSerializerUtil.copyBean(state, mySettings);

    myBlackListedRootsSetProvider.drop();
  }

  @NotNull
  public static RubyModuleManager getInstance(@NotNull final Project project) {
    return project.getComponent(RubyModuleManager.class);
  }

  /**
   * Lists candidate Gemfiles by their directory, all checked by default, with a don't-show
   * checkbox and a silent-create checkbox below the list.
   */
  private static class MyDialog extends ChooseElementsDialog<VirtualFile> {

    @Nullable
    private JCheckBox mySilentCreateCheckbox;
    @Nullable
    private JCheckBox myDontShowCheckbox;

    /**
     * The checkboxes are created lazily by their getters, so they exist whichever of
     * createCenterPanel and this constructor reaches them first.
     */
    MyDialog(final Project project, final List<VirtualFile> items) {
      super(
        project,
        items,
        RBundle.message("module.manager.dialog.title"),
        RBundle.message("module.manager.dialog.text"),
        true
      );

      // Silent creation only matters once asking is switched off, so it stays disabled until
      // don't-show is ticked and follows that checkbox afterwards.
      getSilentCreateCheckbox().setEnabled(false);

      getDontShowCheckbox().addChangeListener(new ChangeListener() {
        @Override
        public void stateChanged(final ChangeEvent e) {
          getSilentCreateCheckbox().setEnabled(getDontShowCheckbox().isSelected());
        }
      });
    }

    @Override
    protected boolean canElementsBeMarked() {
      return true;
    }

    @Override
    protected boolean isElementMarkedByDefault(final VirtualFile element) {
      return true;
    }

    /**
     * Shows the Gemfile's directory in the platform's path format, or Unknown when the file has no
     * parent.
     */
    @Override
    protected String getItemText(final VirtualFile item) {
      final VirtualFile parent = item.getParent();

      if (parent == null) {
        return "Unknown";
      }

      return FileUtil.toSystemDependentName(parent.getPath());
    }

    @Nullable
    @Override
    protected Icon getItemIcon(final VirtualFile item) {
      return null;
    }

    @Override
    protected JComponent createCenterPanel() {
      // The checkbox row is added to the south of the list panel the base dialog builds; the
      // assert fails fast if that panel is missing.
      final JComponent panel = super.createCenterPanel();
      assert panel != null;

      final JPanel checkBoxesPanel = new JPanel(new BorderLayout());

      checkBoxesPanel.add(getDontShowCheckbox(), BorderLayout.WEST);
      checkBoxesPanel.add(getSilentCreateCheckbox(), BorderLayout.CENTER);

      panel.add(checkBoxesPanel, BorderLayout.SOUTH);

      return panel;
    }

    @NotNull
    private JCheckBox getSilentCreateCheckbox() {
      if (mySilentCreateCheckbox == null) {
        mySilentCreateCheckbox = new JCheckBox(RBundle.message("module.manager.dialog.create"));
      }

      return mySilentCreateCheckbox;
    }

    @NotNull
    private JCheckBox getDontShowCheckbox() {
      if (myDontShowCheckbox == null) {
        myDontShowCheckbox = new JCheckBox(RBundle.message("module.manager.notification.dont.show"));
      }

      return myDontShowCheckbox;
    }

    public boolean isDontShowSelected() {
      return getDontShowCheckbox().isSelected();
    }

    public boolean isSilentCreateSelected() {
      return getSilentCreateCheckbox().isSelected();
    }
  }

  /**
   * Turns Gemfile creation, deletion, moves and renames into module additions or removals; files
   * outside project content cannot add modules.
   */
  private class MyFileListener implements VirtualFileListener {

    private boolean isInProjectContent(@Nullable final VirtualFile virtualFile) {
      return virtualFile != null && myProjectFileIndex.isInContent(virtualFile);
    }

    @Override
    public void fileCreated(@NotNull final VirtualFileEvent event) {
      final VirtualFile eventFile = event.getFile();

      if (shouldCreateModule() && isInProjectContent(eventFile) && BundlerUtil.isGemfile(myProject, eventFile)) {
        addModuleIfNecessary(eventFile);
      }
    }

    @Override
    public void fileDeleted(@NotNull final VirtualFileEvent event) {
      final VirtualFile eventFile = event.getFile();

      // The deleted file is gone, so the event's parent is used as the directory whose module may
      // be removed.
      if (BundlerUtil.isGemfile(myProject, eventFile)) {
        removeModuleWithoutGemFile(event.getParent());
      }
    }

    @Override
    public void fileMoved(@NotNull final VirtualFileMoveEvent event) {
      final VirtualFile eventFile = event.getFile();

      // A moved Gemfile is treated as a deletion from the old directory, if that was project
      // content, followed by a creation at the new place.
      if (BundlerUtil.isGemfile(myProject, eventFile)) {
        final VirtualFile oldParent = event.getOldParent();

        if (isInProjectContent(oldParent)) {
          removeModuleWithoutGemFile(oldParent);
        }

        if (shouldCreateModule() && isInProjectContent(eventFile)) {
          addModuleIfNecessary(eventFile);
        }
      }
    }

    @Override
    public void propertyChanged(@NotNull final VirtualFilePropertyEvent event) {
      final VirtualFile eventFile = event.getFile();

      // Only renames of non-directory files inside project content are handled; other property
      // changes return here.
      if (!isInProjectContent(eventFile) || !VirtualFile.PROP_NAME.equals(event.getPropertyName()) || eventFile.isDirectory()) {
        return;
      }

      if (shouldCreateModule() && BundlerUtil.isGemfile(myProject, eventFile)) {
        addModuleIfNecessary(eventFile);
      } else if (BundlerUtil.isGemfileName((String)event.getOldValue()) && event.getParent() != null) {
        removeModuleWithoutGemFile(event.getParent());
      }
    }
  }
}
