/*
 * Tracks, for each Ruby SDK, a collection of gem boxes (one per gem root directory URL), saves
 * them as XML state, mirrors their gems into the application library table and attaches gem
 * libraries or module dependencies to modules. Two indexes stay in step: mySdk2Gems by SDK name
 * and myGemRoots2Gems by root URL. Boxes dropped from them wait in mySdk2BoxesToClean until a
 * flush unregisters their libraries. A VFS listener adds or removes gems for files created or
 * deleted directly inside a registered root, and file-system watch requests follow the registered
 * roots. Per-module gem sets are cached in module user data, and every change is announced on
 * message-bus topics.
 */
package org.jetbrains.plugins.ruby.gem;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.ex.ProjectRootManagerEx;
import com.intellij.openapi.roots.impl.libraries.LibraryEx;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.LocalFileSystem.WatchRequest;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.messages.Topic;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGitLockReader;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemInfrastructure;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemProvider;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemComparator;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.library.RubyLibraryProperties;
import org.jetbrains.plugins.ruby.rails.gems.DirectoryGemsProvider;
import org.jetbrains.plugins.ruby.rails.gems.FrozenGemInfo;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.nativerb.RubyStubBuilderService;
import org.jetbrains.plugins.ruby.ruby.sdk.RbConfig;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.version.management.rbenv.gemsets.RbenvGemsetManager;

/**
 * Application service, obtained through getInstance; getState and loadState persist the SDK-to-box
 * mapping, and dispose unregisters libraries of boxes still queued for cleanup.
 */
@State(name = "GemManagerSettings", storages = @Storage("$CACHE_FILE$"))
public class GemManager implements PersistentStateComponent<Element>, Disposable {
  private final static Logger LOG = Logger.getInstance(GemManager.class);

  /**
   * Gem names that may end up with no class roots; addLibrary's unit-test assertion accepts an
   * empty root list only for these names.
   */
  private static final Set<String> NON_STANDARD_GEMS = ContainerUtil.newHashSet("rails", "ffi");

  /**
   * Module user-data key caching the result of getAllGems(Module); the private getAllGems fills
   * it, and updateGemset(model, sdk) resets it to null so the next read recomputes.
   */
  private static final Key<Set<GemInfo>> MODULE_GEMSET = Key.create("moduleGemset");

  /**
   * Published on the application bus for SDK-wide changes and on a module's bus when only that
   * module's directory gems changed.
   */
  public static final Topic<GemSetListener> GEMSET_CHANGED_TOPIC = Topic.create("gemset changed", GemSetListener.class);
  /**
   * Published on a module's bus after updateGemset(Module) commits a changed module model.
   */
  public static final Topic<ModuleGemsListener> MODULE_GEMS_CHANGED_TOPIC =
          Topic.create("module gems changed", ModuleGemsListener.class);

  /**
   * Written into the saved state; needsLibraryUpdate reports true whenever the loaded value
   * differs, including the -1 used when the attribute is absent.
   */
  private static final int LIBRARY_VERSION = 4;

  @NonNls
  private static final String GEM_MANAGER = "gemManager";
  @NonNls
  private static final String SDK2GEMS = "sdk2gems";
  @NonNls
  private static final String SDK = "sdk";
  @NonNls
  private static final String VERSION = "libraryVersion";
  @NonNls
  public static final String NOTIFICATION_ID = "Gem Manager";

  /**
   * Picks the path-based gems out of the wanted set before they go to addRemovePathBasedGems.
   */
  private static final Predicate<GemInfo> IS_FILE_BASED_GEM = gem -> gem != null && gem.isFromPath();

  /**
   * Live watch requests keyed by the root path each request reports; updateWatchRequests adds and
   * drops entries so they match the registered roots.
   */
  private final HashMap<String, WatchRequest> myWatchRequests = new HashMap<>();
  /**
   * A linked set per SDK keeps insertion order, which is the order getState writes boxes out.
   */
  private final MultiMap<String, GemBox> mySdk2Gems = MultiMap.createLinkedSet();
  /**
   * Several SDKs may register the same root URL, so one URL can map to several boxes; the VFS
   * listener looks boxes up here by a file's parent URL.
   */
  private final MultiMap<String, GemBox> myGemRoots2Gems = MultiMap.createSet();

  /**
   * Boxes already removed from both indexes whose libraries are still in the library table,
   * grouped by the SDK name they were removed under.
   */
  private final MultiMap<String, GemBox> mySdk2BoxesToClean = MultiMap.createSet();

  /**
   * Set whenever boxes are added or queued for removal; only cleanOldBoxes() and
   * updateAllLibraries reset it, and flushLibrariesIfNeeded reads it.
   */
  private boolean myNeedsFlush;

  /**
   * Library version read by loadState, or -1 when the state had no version attribute.
   */
  private int myStoredLibraryVersion;
  private static final String HARD_REFRESH_GEMS_ON_EACH_TEST_KEY = "ruby.test.hardRefreshGems";
  /**
   * Read once when the class loads; when true, refreshRootsInTestMode hard-refreshes on every call
   * instead of only when the root set changes.
   */
  private static final boolean HARD_REFRESH_GEMS_ON_EACH_TEST = Boolean.parseBoolean(System.getProperty(HARD_REFRESH_GEMS_ON_EACH_TEST_KEY));

  /**
   * Ordered set of gem roots urls last refreshed in test mode
   */
  private Set<String> myLastRefreshedGems = Sets.newLinkedHashSet();

  public static GemManager getInstance() {
    return ServiceManager.getService(GemManager.class);
  }

  /**
   * The listener is registered with this service as parent disposable, so it goes away when the
   * service is disposed.
   */
  public GemManager() {
    VirtualFileManager.getInstance().addVirtualFileListener(
            new VirtualFileListener() {

              // Only Gemfile edits clear directory-gem caches; other content changes are ignored.
              public void contentsChanged(@NotNull VirtualFileEvent event) {
                if (BundlerUtil.isGemfile(event.getFile())) {
                  invalidateDirectoryGemsCaches(event.getFile());
                }
              }

              // Creation first tries to add the new file as a gem of a registered root, then
              // clears caches for its directory.
              public void fileCreated(@NotNull VirtualFileEvent event) {
                tryAddGemForFile(event.getFile());
                invalidateDirectoryGemsCaches(event.getParent());
              }

              public void fileDeleted(@NotNull VirtualFileEvent event) {
                tryRemoveGemForFile(event.getFile());
                invalidateDirectoryGemsCaches(event.getParent());
              }

              // Moves and copies only clear caches for the directories involved; they never add or
              // remove gems from boxes.
              public void fileMoved(@NotNull VirtualFileMoveEvent event) {
                invalidateDirectoryGemsCaches(event.getNewParent());
                invalidateDirectoryGemsCaches(event.getOldParent());
              }

              public void fileCopied(@NotNull VirtualFileCopyEvent event) {
                invalidateDirectoryGemsCaches(event.getParent());
              }

            }, this);
  }

  /**
   * 1. Remove libraries which have been removed from the module's roots.
   * 2. Add libraries (new to module's roots) to the module
   * @param moduleModifiableModel modifiable model
   * @param actualGems gems, which should be registered in the model
   * @param oldModuleLibraries library names, which are removed from the model by <code>cleanupOldLibraries</code>
   */
  private static void addRemovePathBasedGems(@NotNull final ModifiableRootModel moduleModifiableModel,
                                             @NotNull final Set<? extends GemInfo> actualGems,
                                             @NotNull final Set<String> oldModuleLibraries) {
    // With no path-based gems wanted, the method returns before the removal loop, so path
    // libraries already in the module table are not touched here.
    if (actualGems.isEmpty()) return;
    // Maps every project content root that belongs to a module to that module; used both to spot
    // module-backed libraries and to turn gems into module dependencies.
    final Map<? extends VirtualFile, ? extends Module> root2ModuleMap = getRoot2ModuleMap(moduleModifiableModel);
    final LibraryTable table = moduleModifiableModel.getModuleLibraryTable();

    //remove old path-based libraries before adding new ones
    for (Library library : table.getLibraries()) {
      String name = library.getName();
      if (GemInfo.isPathGemLibrary(name) && oldModuleLibraries.contains(name) && isModuleLibrary(library, root2ModuleMap)) {
        LOG.debug("Removing library: ", library);
        table.removeLibrary(library);
      }
    }

    final Module currentModule = moduleModifiableModel.getModule();
    // A gem whose root directory is exactly a module content root becomes a module dependency,
    // skipped for the current module to avoid depending on itself; any other path gem gets a
    // module-level library.
    for (GemInfo gem : actualGems) {
      LOG.assertTrue(gem.isFromPath(), "Non-path-based gem: " + gem);
      final Module gemModule = findModuleForGem(gem, root2ModuleMap);
      if (gemModule != null) {
        if (!gemModule.equals(currentModule)){
          moduleModifiableModel.addModuleOrderEntry(gemModule);
        }
      } else {
        gem.createLibrary(table.getModifiableModel());
      }
    }
  }

  /**
   * True when any class-root URL resolves to a content root in the map; URLs that resolve to
   * nothing never match.
   */
  private static boolean isModuleLibrary(@NotNull Library library, @NotNull Map<? extends VirtualFile, ? extends Module> map) {
    for (String url : library.getUrls(OrderRootType.CLASSES)) {
      if (map.containsKey(VirtualFileManager.getInstance().findFileByUrl(url))) return true;
    }
    return false;
  }

  @NotNull
  private static Map<? extends VirtualFile, ? extends Module> getRoot2ModuleMap(@NotNull ModifiableRootModel moduleModifiableModel) {
    Map<VirtualFile, Module> result = Maps.newHashMap();
    Project project = moduleModifiableModel.getProject();
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      Module module = ModuleUtilCore.findModuleForFile(root, project);
      if (module != null) result.put(root, module);
    }

    return result;
  }

  @Nullable
  private static Module findModuleForGem(@NotNull GemInfo gem, @NotNull Map<? extends VirtualFile, ? extends Module> root2ModuleMap) {
    final VirtualFile gemFile = gem.getFile();
    if (gemFile == null) return null;
    return root2ModuleMap.get(gemFile);
  }

  /**
   * Skips non-path dependencies and those whose root directory cannot be found; every GemInfo that
   * GemInfo.create returns for a found directory is added.
   */
  public static List<GemInfo> buildGemsFromPathRequirements(final Set<? extends GemDependency> fromPath) {
    List<GemInfo> result = new ArrayList<>();
    for (GemDependency requirement : fromPath) {
      if (!requirement.isFromPath()) continue;
      VirtualFile file = requirement.getGemRootDirectory();
      result.addAll(file != null ? GemInfo.create(null, file, true) : Collections.<GemInfo>emptyList());
    }
    return result;
  }

  /**
   * A file counts only when its parent directory is a registered root. The name-to-version map is
   * taken from the library table before any box changes, then the updated boxes are written into
   * the same model, committed in a write action, and an application-wide change event follows.
   */
  private void tryAddGemForFile(VirtualFile file) {
    Collection<GemBox> gemBoxes = getGemBoxes(file);
    if (gemBoxes == null) return;

    LibraryTable.ModifiableModel model = GemModificationUtil.getLibraryTableModifiableModel();
    Map<String, String> name2SourceRoots = createLibraryName2VersionMap(model);

    for (GemBox gemBox : gemBoxes) {
      gemBox.addGem(file);
    }

    GemBox.updateLibraries(model, name2SourceRoots, gemBoxes);

    WriteAction.run(() -> model.commit());

    fireGemSetChanged();
  }

  /**
   * Mirror of tryAddGemForFile: same lookup by parent URL, same snapshot of names and versions
   * before the boxes change, then update, commit and event.
   */
  private void tryRemoveGemForFile(VirtualFile file) {
    Collection<GemBox> gemBoxes = getGemBoxes(file);
    if (gemBoxes == null) return;

    LibraryTable.ModifiableModel model = GemModificationUtil.getLibraryTableModifiableModel();
    Map<String, String> name2SourceRoots = createLibraryName2VersionMap(model);

    for (GemBox gemBox : gemBoxes) {
      gemBox.removeGem(file);
    }

    GemBox.updateLibraries(model, name2SourceRoots, gemBoxes);

    WriteAction.run(() -> model.commit());

    fireGemSetChanged();
  }

  @Nullable
  private Collection<GemBox> getGemBoxes(VirtualFile file) {
    final VirtualFile parent = file.getParent();
    if (parent == null) return null;

    return myGemRoots2Gems.get(parent.getUrl());
  }

  /**
   * sdkName is separate from sdk so a renamed SDK can be removed under its previous name. A gemset
   * SDK owns no entry of its own: its boxes are taken out of the root rbenv SDK's collection. For
   * other SDKs the whole entry goes. Each removed box leaves the root index and is queued under
   * sdkName; with doCommit the queue for that name is unregistered at once, otherwise it waits for
   * a flush.
   */
  private void removeGemsForSdk(Sdk sdk, @NotNull String sdkName, boolean doCommit) {
    Collection<GemBox> boxes;
    if (RbenvGemsetManager.isGemsetSdk(sdk)) {
      boxes = getGemsetSdkGemboxes(sdk);
      if (boxes.isEmpty()) return;
      //remove set in regular sdk
      Sdk rootRbenvSdk = RbenvGemsetManager.findRootRbenvSdk(sdk);
      if (rootRbenvSdk != null) {
        Collection<GemBox> rootSdkGemboxes = mySdk2Gems.get(rootRbenvSdk.getName());
        if (rootSdkGemboxes != null) rootSdkGemboxes.removeAll(boxes);
      }
    } else {
      boxes = mySdk2Gems.get(sdkName);
      if (boxes == null) return;
      mySdk2Gems.remove(sdkName);
    }
    for (final GemBox box : boxes) {
      myGemRoots2Gems.remove(box.getUrl(), box);
      mySdk2BoxesToClean.putValue(sdkName, box);
      myNeedsFlush = true;
    }
    if (doCommit) {
      cleanOldBoxes(sdkName);
    }
    updateWatchRequests();

    fireGemSetChanged();
  }

  /**
   * Unregisters every queued box for all SDKs in one write action; the queue is cleared only after
   * commit, while myNeedsFlush is reset in finally even if the commit throws.
   */
  private void cleanOldBoxes() {
    if (mySdk2BoxesToClean.isEmpty()) return;

    ApplicationManager.getApplication().runWriteAction(() -> {
      try {
        final LibraryTable.ModifiableModel model = GemModificationUtil.getLibraryTableModifiableModel();
        for (GemBox gemBox : mySdk2BoxesToClean.values()) {
          gemBox.unregisterLibraries(model);
        }
        model.commit();
        mySdk2BoxesToClean.clear();
      } finally {
        myNeedsFlush = false;
      }
    });
  }

  /**
   * Adds subfolders from gems roots directory to the search
   *
   * @param sdk  SDK
   * @param urls subfolder urls
   */
  public void addGemsForSdk(@NotNull Sdk sdk, Collection<String> urls, boolean doCommit) {
    assert RubySdkUtil.isRubySDK(sdk);
    if (RbenvGemsetManager.isGemsetSdk(sdk)) {
      Sdk rootRbenvSdk = RbenvGemsetManager.findRootRbenvSdk(sdk);
      if (rootRbenvSdk != null) {
        sdk = rootRbenvSdk;
      }
    }
    for (final String url : urls) {
      final GemBox gemBox = new GemBox(sdk, url);
      myGemRoots2Gems.putValue(url, gemBox);
      myNeedsFlush = true;
      mySdk2Gems.putValue(sdk.getName(), gemBox);
    }

    // Starts as true for a non-empty list and is overwritten only when libraries are committed
    // now.
    boolean changed = !urls.isEmpty();
    if (!urls.isEmpty()) {
      if (doCommit) {
        changed = updateLibraries(sdk);
      }
      updateWatchRequests();
    }

    if (changed) {
      fireGemSetChanged();
    }
  }

  /**
   * Reports whether the model had changes, read before commit; the flush flag is cleared in
   * finally whatever happens.
   */
  private boolean updateAllLibraries() {
    return WriteAction.compute(() -> {
      try {
        final LibraryTable.ModifiableModel model = GemModificationUtil.getLibraryTableModifiableModel();
        updateAllLibraries(model);
        final boolean updated = model.isChanged();
        model.commit();
        return updated;
      } finally {
        myNeedsFlush = false;
      }
    });
  }

  /**
   * Rebuilds libraries for the boxes of every SDK against a snapshot of current names and
   * versions.
   */
  private void updateAllLibraries(final LibraryTable.ModifiableModel model) {
    final Map<String, String> name2SourceRoots = createLibraryName2VersionMap(model);
    GemBox.updateLibraries(model, name2SourceRoots, mySdk2Gems.values());
  }


  @Override
  public void dispose() {
    // Unregisters libraries of boxes still queued for removal when the service is disposed.
    cleanOldBoxes();
  }

  /**
   * Unregisters queued boxes of all SDKs first, then updates every SDK's libraries; the result is
   * whether the second step changed the table.
   */
  public boolean flushLibraries() {
    cleanOldBoxes();
    return updateAllLibraries();
  }

  /**
   * Works on one SDK only: its queued boxes and its current boxes; myNeedsFlush is left as it was.
   */
  public boolean flushLibraries(@NotNull Sdk sdk) {
    cleanOldBoxes(sdk.getName());
    return updateLibraries(sdk);
  }

  /**
   * Only boxes queued under this exact name are handled; the queued collection is cleared in place
   * after commit.
   */
  private void cleanOldBoxes(@NotNull final String sdkName) {
    final Collection<GemBox> oldSdkBoxes = mySdk2BoxesToClean.get(sdkName);
    if (oldSdkBoxes == null || oldSdkBoxes.isEmpty()) return;
    ApplicationManager.getApplication().runWriteAction(() -> {
      final LibraryTable.ModifiableModel model = GemModificationUtil.getLibraryTableModifiableModel();
      for (GemBox gemBox : oldSdkBoxes) {
        gemBox.unregisterLibraries(model);
      }
      model.commit();
      oldSdkBoxes.clear();
    });
  }

  /**
   * Same as updateAllLibraries but limited to the boxes getSdkBoxes picks for this SDK.
   */
  private boolean updateLibraries(@NotNull final Sdk sdk) {
    return WriteAction.compute(() -> {
      final LibraryTable.ModifiableModel model = GemModificationUtil.getLibraryTableModifiableModel();
      updateLibraries(sdk, model);
      final boolean updated = model.isChanged();
      model.commit();
      return updated;
    });
  }

  private void updateLibraries(@NotNull Sdk sdk, @NotNull LibraryTable.ModifiableModel model) {
    final Map<String, String> name2SourceRoots = createLibraryName2VersionMap(model);
    GemBox.updateLibraries(model, name2SourceRoots, getSdkBoxes(sdk));
  }

  /**
   * Returns urls of gem root directories, previously registered for SDK
   */
  public Collection<String> getGemRootUrlsForSDK(@Nullable Sdk sdk) {
    if (sdk == null) return Collections.emptySet();

    Collection<GemBox> result = getSdkBoxes(sdk);

    return ContainerUtil.map(result, GemBox::getUrl);
  }

  /**
   * A gemset SDK counts as registered when its root rbenv SDK holds at least one box whose path
   * names this gemset; any other SDK needs its own entry.
   */
  public boolean isRegistered(@Nullable Sdk sdk) {
    if (sdk == null) return false;
    if (RbenvGemsetManager.isGemsetSdk(sdk)) {
      return !getGemsetSdkGemboxes(sdk).isEmpty();
    } else {
      return mySdk2Gems.containsKey(sdk.getName());
    }
  }

  @NotNull
  public Collection<GemBox> getGemsetSdkGemboxes(@Nullable Sdk gemsetSdk) {
    if (gemsetSdk == null) return ContainerUtil.emptyList();
    Sdk rootRbenvSdk = RbenvGemsetManager.findRootRbenvSdk(gemsetSdk);
    if (rootRbenvSdk == null) {
      return ContainerUtil.emptyList();
    }
    Collection<GemBox> boxes = mySdk2Gems.get(rootRbenvSdk.getName());
    if (boxes == null) {
      return ContainerUtil.emptyList();
    }
    return filterGemsetBoxes(boxes, ContainerUtil.newArrayList(RbenvGemsetManager.getRbenvGemset(gemsetSdk)));
  }

  @NotNull
  public Collection<GemInfo> getRootGemsToShow(@Nullable Sdk sdk) {
    final Collection<GemBox> gemBoxesAll = sdk != null ? mySdk2Gems.get(sdk.getName()) : null;
    return sdk != null && gemBoxesAll != null ? getGems(getRootGemBoxes(sdk)) : Collections.emptyList();
  }

  @NotNull
  public Collection<GemBox> getRootGemBoxes(@NotNull Sdk rootSdk) {
    Collection<GemBox> allGemboxes = mySdk2Gems.get(rootSdk.getName());
    if (allGemboxes == null) {
      return ContainerUtil.emptyList();
    }
    return ContainerUtil.subtract(allGemboxes, filterGemsetBoxes(allGemboxes, RbenvGemsetManager.getRbenvGemsetNames(rootSdk)));
  }

  @NotNull
  public Collection<GemBox> filterGemsetBoxes(@Nullable Collection<GemBox> gemBoxes, final Collection<String> gemsetNames) {
    if (gemBoxes == null) {
      return ContainerUtil.emptyList();
    }
    return ContainerUtil.filter(gemBoxes, new Condition<GemBox>() {
      @Override
      public boolean value(GemBox gemBox) {
        String path = gemBox.getUrl();
        int lastGemsIndex = path.lastIndexOf("/gems");
        if (lastGemsIndex == -1) {
          return false;
        }
        path = path.substring(0, lastGemsIndex);
        final int lastBundler = path.lastIndexOf("/bundler");
        if (lastBundler != -1) {
          path = path.substring(0, lastBundler);
        }
        int lastSlashIndex = path.lastIndexOf("/");
        if (lastSlashIndex == -1) {
          return false;
        }
        return gemsetNames.contains(path.substring(lastSlashIndex + 1));
      }
    });
  }

  @NotNull
  public Collection<GemInfo> getRbenvSdkWithGemsetsGems(@NotNull Sdk sdk, @NotNull List<String> gemsets) {
    Collection<GemInfo> sdkGems = new ArrayList<>(getRootGemsToShow(sdk));
    for (String gemset : gemsets) {
      final Sdk gemsetSdk = RbenvGemsetManager.getGemsetSdk(sdk, gemset);
      if (gemsetSdk != null && RbenvGemsetManager.isGemsetOfSdk(sdk, gemsetSdk)) {
        sdkGems.addAll(getRbenvGemsetGems(gemsetSdk));
      }
    }
    return sdkGems;
  }

  @NotNull
  public Collection<GemInfo> getRbenvGemsetGems(@Nullable Sdk gemsetSdk) {
    refresh(gemsetSdk);
    if (gemsetSdk == null) {
      return ContainerUtil.emptyList();
    }
    String gemset = RbenvGemsetManager.getRbenvGemset(gemsetSdk);
    if (gemset == null) {
     return ContainerUtil.emptyList();
    }
    Sdk rootRbenvSdk = RbenvGemsetManager.findRootRbenvSdk(gemsetSdk);
    if (rootRbenvSdk == null) {
      return ContainerUtil.emptyList();
    }
    Collection<GemBox> rootGemboxes = mySdk2Gems.get(rootRbenvSdk.getName());
    return getGems(filterGemsetBoxes(rootGemboxes, new SmartList<>(gemset)));
  }

  @NotNull
  public Collection<GemInfo> getAllGems(@Nullable Sdk sdk, @Nullable Module module) {
    if (!RbenvGemsetManager.isRbenvSdk(sdk)) {
      return sdk == null ? ContainerUtil.<GemInfo>emptyList() : getGems(mySdk2Gems.get(sdk.getName()));
    }
    Sdk rootSdk = sdk;
    if (RbenvGemsetManager.isGemsetSdk(sdk)) {
      rootSdk = RbenvGemsetManager.findRootRbenvSdk(sdk);
    }
    if (rootSdk == null) {
      return ContainerUtil.emptyList();
    }
    Collection<GemBox> allGemboxes = mySdk2Gems.get(rootSdk.getName());
    Collection<GemBox> rootGemBoxes = new ArrayList<>(getRootGemBoxes(rootSdk));
    if (module != null) {
      rootGemBoxes.addAll(filterGemsetBoxes(allGemboxes, RbenvGemsetManager.getRbenvCurrentGemsets(module)));
    }
    return getGems(rootGemBoxes);
  }

  @NotNull
  public Collection<GemInfo> getAllGems(@Nullable Sdk sdk) {
    return getAllGems(sdk, (Module) null);
  }

  @NotNull
  public Collection<GemInfo> getGems(@Nullable Collection<GemBox> gemBoxes) {
    Set<GemInfo> result = new HashSet<>();
    if (gemBoxes != null) {
      for (GemBox gemBox : gemBoxes) {
        assert gemBox != null;
        result.addAll(gemBox.getAllGems());
      }
    }
    return result;
  }

  /**
   * Loops over an array copy, so the refreshes it triggers run apart from the passed collection;
   * null does nothing.
   */
  private static void refresh(@Nullable final Collection<String> roots) {
    if (roots != null) {
      for (String url : ArrayUtilRt.toStringArray(roots)) {
        findAndUpdateChildren(url);
      }
    }
  }

  /**
   * Performs hard refresh of the gem roots only if set of gem roots is changed.
   */
  public void refreshRootsInTestMode(final Sdk sdk) {
    final Set<String> gemUrls = GemUtil.determineGemUrlsForSDK(sdk);

    if (HARD_REFRESH_GEMS_ON_EACH_TEST || !myLastRefreshedGems.equals(gemUrls)) {
      refreshRootsInTestMode(sdk, gemUrls);
      myLastRefreshedGems = gemUrls;
    }
  }

  /**
   * Runs synchronously on the event thread and asserts unit-test mode; a non-Ruby SDK is skipped,
   * yet the caller still records the URLs as refreshed.
   */
  private void refreshRootsInTestMode(final Sdk sdk, final Set<String> gemUrls) {
    ApplicationManager.getApplication().invokeAndWait(() -> {
      LOG.assertTrue(ApplicationManager.getApplication().isUnitTestMode(), "should hard-refresh roots only in unit-test mode");

      if (!RubySdkUtil.isRubySDK(sdk)) {
        return;
      }
      hardRefreshRoots(sdk, gemUrls);
    });
  }

  /**
   * Unregisters, refreshes the VFS for the new URLs, then registers them again; libraries are
   * committed right away only in unit-test mode.
   */
  private void hardRefreshRoots(Sdk sdk, final Collection<String> urls) {
    removeGemsForSdk(sdk, sdk.getName(), ApplicationManager.getApplication().isUnitTestMode());
    refresh(urls);
    addGemsForSdk(sdk, urls, ApplicationManager.getApplication().isUnitTestMode());
  }

  /**
   * Hard refresh happens when the registered roots differ from the given paths; an empty paths set
   * always leads to a soft refresh. Example: roots {a, b} and paths {a, c} have equal size but b
   * is missing, so hard; paths {b, a} match, so soft.
   */
  public void softRefreshRoots(Sdk sdk, Set<String> paths) {
    if (sdk == null) return;
    Collection<String> roots = getGemRootUrlsForSDK(sdk);
    boolean shouldDoHardRefresh = roots == null;
    if (!shouldDoHardRefresh && !paths.isEmpty()) {
      shouldDoHardRefresh = paths.size() != roots.size();
      if (!shouldDoHardRefresh) {
        for (String root : roots) {
          if (!paths.contains(root)) {
            shouldDoHardRefresh = true;
            break;
          }
        }
      }
    }
    if (shouldDoHardRefresh) {
      hardRefreshRoots(sdk, paths);
    } else {
      refresh(sdk);
    }
  }

  /**
   * Ruby SDKs get their config initialized and roots registered if needed. Registered roots are
   * then refreshed in the VFS and each box rescans its gems. Libraries are flushed only on the
   * event thread; elsewhere the change is assumed, so an event always fires.
   */
  public void refresh(@Nullable final Sdk sdk) {
    if (sdk == null) return;
    final Application app = ApplicationManager.getApplication();
    if (RubySdkUtil.isRubySDK(sdk)) {
      RbConfig.initIfNecessary(sdk);
      if (!isRegistered(sdk)) {
        addGemsForSdk(sdk, GemUtil.determineGemUrlsForSDK(sdk), app.isUnitTestMode());
      }
    }
    refresh(getGemRootUrlsForSDK(sdk));
    final Collection<GemBox> boxes = getSdkBoxes(sdk);
    for (GemBox gemBox : boxes) {
      assert gemBox != null;
      gemBox.updateGems();
    }
    boolean changed = true;
    if (app.isDispatchThread()){
      changed = flushLibraries(sdk);
    }
    if (changed) {
      fireGemSetChanged();
    }
  }

  @NotNull
  private Collection<GemBox> getSdkBoxes(@NotNull Sdk sdk) {
    Collection<GemBox> boxes;
    if (RbenvGemsetManager.isGemsetSdk(sdk)) {
      boxes = this.getGemsetSdkGemboxes(sdk);
    } else if (RbenvGemsetManager.isRootRbenvSdk(sdk)) {
      boxes = getRootGemBoxes(sdk);
    } else {
      boxes = mySdk2Gems.get(sdk.getName());
      boxes = boxes != null ? boxes : ContainerUtil.emptyList();
    }
    return boxes;
  }

  /**
   * No roots, no event; without a project one application-wide event is sent; otherwise one event
   * per distinct module owning a root, and roots outside every module are dropped.
   */
  private static void fireGemSetChanged(@NotNull Set<? extends VirtualFile> changedRoots, @Nullable Project project) {
    if (changedRoots.isEmpty()) return;
    if (project == null) {
      fireGemSetChanged();
      return;
    }
    final ProjectFileIndex projectFileIndex = ProjectFileIndex.getInstance(project);
    changedRoots
      .stream()
      .map(file -> projectFileIndex.getModuleForFile(file, false))
      .filter(Objects::nonNull)
      .distinct()
      .forEach(GemManager::fireGemSetChanged);
  }

  private static void fireGemSetChanged() {
    final GemSetListener listener = ApplicationManager.getApplication().getMessageBus().syncPublisher(GEMSET_CHANGED_TOPIC);
    listener.gemSetChanged();
  }

  private static void fireGemSetChanged(@NotNull Module module) {
    final GemSetListener listener = module.getMessageBus().syncPublisher(GEMSET_CHANGED_TOPIC);
    listener.gemSetChanged();
  }

  /**
   * Tells listeners on this module's bus that its gem order entries were just committed.
   */
  private static void fireModuleGemsChanged(@NotNull Module module) {
    //noinspection ConstantConditions
    final ModuleGemsListener listener = module.getMessageBus().syncPublisher(MODULE_GEMS_CHANGED_TOPIC);
    listener.gemsChanged();
  }

  /**
   * Refreshes the file at the given url, its parent and its spec folder.
   *
   * @param url folder url of children to refresh
   * @return refreshed VF
   */
  @Nullable
  private static VirtualFile findAndUpdateChildren(@Nullable String url) {
    if (url == null) return null;

    VirtualFile file = VirtualFileManager.getInstance().refreshAndFindFileByUrl(url);
    if (file != null && file.isValid()) {
      VirtualFile sdkRoot = file.getParent();
      if (sdkRoot != null) {
        sdkRoot.refresh(false, false);
      }
      final VirtualFile folder = GemUtil.getSpecFolder(file);
      if (folder != null && folder.isValid()) {
        folder.getChildren();
        folder.refresh(false, false);
      }
      file.getChildren();
      file.refresh(false, true);
    }
    return file;
  }

  /**
   * @param module module
   * @return all module gems (SDK gems + gems from Gemfile + module gems)
   */
  public static Set<GemInfo> getAllGems(@NotNull Module module) {
    if (module.isDisposed()) return Collections.emptySet();
    final Set<GemInfo> data = module.getUserData(MODULE_GEMSET);
    if (data != null) return data;

    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    Set<GemInfo> result = new HashSet<>();
    getAllGems(module, ModuleRootManager.getInstance(module).getOrderEntries(), sdk, result);
    return result;
  }

  /**
   * Each order entry is turned into a gem name and version, resolved through the module's lock
   * reader, then matched against either the dependency's own root directory (path dependencies) or
   * the SDK and gemset gems. Gems from module providers are added last, and the set is cached on
   * the module.
   */
  private static void getAllGems(@NotNull Module module, OrderEntry[] entries, Sdk sdk, Set<GemInfo> result) {
    final Collection<GemInfo> allGems = getInstance().getAllGems(sdk, module);

    final BundlerGitLockReader locker = BundlerGitLockReader.getInstance(module);
    for (OrderEntry orderEntry : entries) {
      final GemDependency dependency = calculateDependency(locker, getGemNameAndVersion(orderEntry));
      if (dependency != null) {
        GemInfo gem = GemSearchUtil.findGem(dependency.isFromPath() ? buildGemsFromPathRequirements(Collections.singleton(dependency)) : allGems, dependency);
        if (gem != null) {
          result.add(gem);
        }
      }
    }
    addModuleGems(module, result);
    module.putUserData(MODULE_GEMSET, result);
  }

  @Nullable
  private static Pair<String, String> getGemNameAndVersion(@Nullable OrderEntry orderEntry) {
    if (orderEntry instanceof LibraryOrderEntry) {
      return GemInfo.getNameAndVersion(((LibraryOrderEntry)orderEntry).getLibraryName());
    } else if (orderEntry instanceof ModuleOrderEntry) {
      return getGemNameAndVersionForModule(((ModuleOrderEntry)orderEntry).getModule());
    }
    return null;
  }

  @Nullable
  private static Pair<String, String> getGemNameAndVersionForModule(@Nullable final Module module) {
    if (module == null) return null;
    VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    if (roots.length == 0) return null;
    List<GemInfo> infos = GemInfo.create(null, roots[0], true);
    if (infos.isEmpty()) return null;
    GemInfo info = infos.get(0);
    return info == null ? null : Pair.create(info.getName(), info.getVersion());
  }

  @Nullable
  private static GemDependency calculateDependency(@NotNull BundlerGitLockReader locker, @Nullable Pair<String, String> gemNameAndVersion) {
    if (gemNameAndVersion == null) return null;
    String gemName = gemNameAndVersion.first;
    if (gemName == null) return null;
    if (locker.isLocked()) {
      GemDependency dependency = locker.getDependency(gemName);
      if (dependency != null || !"bundler".equals(gemName)) return dependency;
    }
    return GemDependency.equal(gemName, gemNameAndVersion.second);
  }

  @NotNull
  static Set<GemInfo> addModuleGems(@NotNull Module module, @NotNull Set<GemInfo> result) {
    for (ModuleGemProvider provider : ModuleGemProvider.EP_NAME.getExtensionList()) {
      //collect gems under read lock, skipping disposed modules
      ReadAction.run(() -> { if (!module.isDisposed()) Collections.addAll(result, provider.getGems(module));});
    }
    return result;
  }

  @Nullable
  public static GemInfo findGem(@NotNull Module module, String gemName) {
    return GemSearchUtil.findGem(module, gemName);
  }

  /**
   * An empty mapping yields a bare element with no version attribute, so after reload
   * needsLibraryUpdate reports true. Otherwise one child per SDK holds the saved state of each of
   * its boxes.
   */
  public Element getState() {
    final Element state = new Element(GEM_MANAGER);
    if (mySdk2Gems.isEmpty()) return state;
    state.setAttribute(VERSION, String.valueOf(LIBRARY_VERSION));
    for (Map.Entry<String, Collection<GemBox>> entry : mySdk2Gems.entrySet()) {
      final Element sdk2Gem = new Element(SDK2GEMS);
      sdk2Gem.setAttribute(SDK, entry.getKey());
      final Collection<GemBox> gemBoxes = entry.getValue();
      for (GemBox gemBox : gemBoxes) {
        sdk2Gem.addContent(gemBox.getState());
      }
      state.addContent(sdk2Gem);
    }
    return state;
  }

  /**
   * Clears both indexes but neither the cleanup queue nor the watch map. A missing version
   * attribute gives -1, and a non-numeric one makes Integer.valueOf throw. Boxes of SDKs not in
   * the SDK table, and boxes GemBox.create rejects, are dropped.
   */
  public void loadState(@NotNull Element state) {
    mySdk2Gems.clear();
    myGemRoots2Gems.clear();
    final String attr = state.getAttributeValue(VERSION);
    myStoredLibraryVersion = attr != null ? Integer.valueOf(attr) : -1;
    for (Object child : state.getContent(new ElementFilter())) {
      Element element = (Element)child;
      final String sdkName = element.getAttributeValue(SDK);
      final Sdk sdk = sdkName == null ? null : ProjectJdkTable.getInstance().findJdk(sdkName);
      if (sdk != null) {
        for (Object boxElement : element.getContent(new ElementFilter())) {
          final GemBox gemBox = GemBox.create(sdk, (Element)boxElement);
          if (gemBox != null) {
            mySdk2Gems.putValue(sdkName, gemBox);
            myGemRoots2Gems.putValue(gemBox.getUrl(), gemBox);
          }
        }
      }
    }
    updateWatchRequests();
  }

  /**
   * Watched roots come from the registered URLs; on Windows only the drive prefix is kept and
   * upper-cased, so "c:/ruby/gems" becomes "C:/" and all roots on a drive share one request.
   * Unknown roots are added, requests for roots no longer wanted are removed, and the returned
   * requests are stored by their root path.
   */
  private void updateWatchRequests() {
    final Collection<String> roots = ContainerUtil.map2Set(myGemRoots2Gems.keySet(), url -> {
      final String path = VfsUtilCore.urlToPath(url);
      return SystemInfo.isWindows ? StringUtil.toUpperCase(path.substring(0, 3)): path;
    });
    final Collection<String> toAdd = new ArrayList<>();
    for (String root : roots) {
      if (!myWatchRequests.containsKey(root)) {
        toAdd.add(root);
      }
    }
    final Collection<WatchRequest> toRemove = new ArrayList<>();
    final Iterator<Map.Entry<String, WatchRequest>> iterator = myWatchRequests.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry<String, WatchRequest> entry = iterator.next();
      if (!roots.contains(entry.getKey()) && entry.getValue() != null) {
        toRemove.add(entry.getValue());
        iterator.remove();
      }
    }
    final Set<WatchRequest> requests =
            LocalFileSystem.getInstance().replaceWatchedRoots(toRemove, toAdd, null);
    for (WatchRequest request : requests) {
      myWatchRequests.put(request.getRootPath(), request);
    }
  }

  /**
   * A path gem that is itself a content root of this module is left out entirely, its name not
   * recorded. An existing module-level library, or a new one for a frozen gem, is used next.
   * Otherwise the global library is attached with PROVIDED scope; its name is recorded even when
   * no global library exists and nothing is attached.
   */
  private static void addLibrary(@NotNull ModifiableRootModel moduleRootModel, @NotNull LibraryTable.ModifiableModel globalLibrariesModel, @NotNull GemInfo gemToAdd, @NotNull Set<? super String> libraries) {
    //do not add libraries if roots of the module contain gems
    if (gemToAdd.isFromPath()) {
      final List<VirtualFile> roots = Arrays.asList(moduleRootModel.getContentRoots());
      if (roots.contains(gemToAdd.getFile())) return;
    }

    final LibraryTable.ModifiableModel moduleLibrariesModel = moduleRootModel.getModuleLibraryTable().getModifiableModel();
    Library library = gemToAdd.getLibrary(moduleLibrariesModel);
    if (library != null) {
      libraries.add(gemToAdd.getLibraryName());
      return;
    }

    if (gemToAdd instanceof FrozenGemInfo) {
      gemToAdd.createLibrary(moduleLibrariesModel);
      libraries.add(gemToAdd.getLibraryName());
      return;
    }

    library = gemToAdd.getLibrary(globalLibrariesModel);
    // In unit-test mode the global library must exist with valid class roots, at least one unless
    // the gem name is in NON_STANDARD_GEMS.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      assert library != null;
      VirtualFile[] roots = library.getFiles(OrderRootType.CLASSES);
      assert roots.length >= 1 || NON_STANDARD_GEMS.contains(gemToAdd.getName()) :
              "Roots: " + Arrays.asList(roots) +
              "; Gem to add: " + gemToAdd;
      for (VirtualFile root : roots) {
        assert root.isValid();
      }
    }

    final LibraryOrderEntry orderEntry = library != null ? moduleRootModel.addLibraryEntry(library) : null;
    if (orderEntry != null) {
      orderEntry.setScope(DependencyScope.PROVIDED);
    }

    libraries.add(gemToAdd.getLibraryName());
  }

  /**
   * Flushes only when boxes changed since the last full flush, batching the resulting root changes
   * into one event for the project.
   */
  public void flushLibrariesIfNeeded(@Nullable Project project) {
    if (myNeedsFlush && project != null) {
      ProjectRootManagerEx.getInstanceEx(project).mergeRootsChangesDuring(() -> flushLibraries());
    }
  }

  @NotNull
  public List<GemInfo> getAllGems(@Nullable final Sdk sdk, @Nullable String name) {
    if (sdk == null || name == null) return Collections.emptyList();
    final List<GemInfo> result = new ArrayList<>();
    Collection<GemBox> gemBoxes = mySdk2Gems.get(sdk.getName());
    if (!gemBoxes.isEmpty()) {
      for (GemBox gemBox : gemBoxes) {
        assert gemBox != null;
        result.addAll(gemBox.findGem(name, null));
      }
    }
    return result;
  }

  private static void invalidateDirectoryGemsCaches(VirtualFile file) {
    invalidateDirectoryGemsCaches(file, null);
  }

  /**
   * Only DirectoryGemsProvider extensions are asked to drop caches; the roots they report decide
   * which modules receive change events.
   */
  private static void invalidateDirectoryGemsCaches(VirtualFile file, @Nullable Project project) {
    final Set<VirtualFile> invalidatedRoots = new THashSet<>();
    for (ModuleGemProvider provider : ModuleGemProvider.EP_NAME.getExtensionList()) {
      if (provider instanceof DirectoryGemsProvider) {
        DirectoryGemsProvider gemsProvider = (DirectoryGemsProvider)provider;
        invalidatedRoots.addAll(gemsProvider.invalidateCaches(file));
      }
    }
    fireGemSetChanged(invalidatedRoots, project);
  }

  /**
   * Refreshes the module SDK gems and updates the module's gem libraries,
   * committing the module model if anything changed.
   *
   * @param module module
   */
  public static void updateGemset(@NotNull Module module) {
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    getInstance().refresh(sdk);
    final ModifiableRootModel model = GemModificationUtil.getModuleModifiableModel(module);
    ApplicationManager.getApplication().runWriteAction(() -> {
      if (updateGemset(model, sdk)) {
        GemModificationUtil.commitModuleModifiableModel(model);
        getAllGems(module, model.getOrderEntries(), sdk, new HashSet<>());
        fireModuleGemsChanged(module);
      } else {
        GemModificationUtil.disposeModuleModifiableModel(model);
      }
    });
  }

  /**
   * Updates gemset in only in-memory model
   *
   * @param moduleRootModel model to update
   * @param sdk             module SDK
   * @return true if some changed were made (libraries were added or removed from the module)
   */
  public static boolean updateGemset(@NotNull ModifiableRootModel moduleRootModel, @Nullable Sdk sdk) {

    final Set<String> oldLibraries = cleanupOldLibraries(moduleRootModel);
    final Module module = moduleRootModel.getModule();

    final Set<GemInfo> toAdd = getGemsToAdd(sdk, module);
    addRemovePathBasedGems(moduleRootModel, Sets.filter(toAdd, IS_FILE_BASED_GEM), oldLibraries);
    final Set<String> newLibraries = addLibraries(moduleRootModel, toAdd);
    final boolean hasChanges = !Sets.symmetricDifference(oldLibraries, newLibraries).isEmpty();

    if (hasChanges) {
      RubyStubBuilderService.getInstance().requestStubsUpdate(module, toAdd);
    }
    module.putUserData(MODULE_GEMSET, null);
    return hasChanges;
  }

  public static void removeAllGemLibraries() {
    removeAllGemLibraries(null);
  }

  /**
   * Default condition matches names ending in "[gem]"; null names never match.
   */
  public static void removeAllGemLibraries(@Nullable Module module) {
    removeAllGemLibraries(it -> it != null && it.endsWith("[gem]"), module);
  }

  /**
   * One write action covers the global table and, when a module is given, its module library
   * table; the helper commits each library model, and the module model is committed afterwards.
   */
  public static void removeAllGemLibraries(@NotNull java.util.function.Predicate<String> condition,
                                           @Nullable Module module) {
    WriteAction.run(() -> {
      LOG.debug("Removing all gem libraries");
      LibraryTable.ModifiableModel model = GemModificationUtil.getLibraryTableModifiableModel();
      removeAllGemLibraries(condition, model);
      if (module != null) {
        LOG.debug("Removing module gems libraries");
        ModifiableRootModel moduleModel = GemModificationUtil.getModuleModifiableModel(module);
        removeAllGemLibraries(condition, moduleModel.getModuleLibraryTable().getModifiableModel());
        moduleModel.commit();
      }
    });
  }

  /**
   * Collects matches from the model's library list and removes them, then commits the given model.
   */
  private static void removeAllGemLibraries(@NotNull java.util.function.Predicate<String> condition, LibraryTable.ModifiableModel model) {
    for (Library library : model.getLibraries()) {
      String name = library.getName();
      if (condition.test(name)) {
        LOG.debug("Removing library: ", library);
        model.removeLibrary(library);
      }
    }
    model.commit();
  }

  /**
   * Adds libraries or module dependencies into the given model
   * @return added library names
   */
  @NotNull
  private static Set<String> addLibraries(@NotNull ModifiableRootModel moduleRootModel, @NotNull final Set<? extends GemInfo> toAdd) {
    LibraryTable.ModifiableModel globalLibrariesModel = GemModificationUtil.getLibraryTableModifiableModel();
    Set<String> newLibraries = new HashSet<>();
    for (GemInfo gem : toAdd) {
      addLibrary(moduleRootModel, globalLibrariesModel, gem, newLibraries);
    }
    GemModificationUtil.disposeLibraryTableModifiableModel(globalLibrariesModel);
    return newLibraries;
  }

  /**
   * Checks if the <code>gems</code> collection contains a gem with the same name
   * and version.
   *
   * @param gems    gems
   * @param gemToAdd gem to check
   * @return true if we already have such gem
   */
  private static boolean alreadyAdded(@NotNull Collection<? extends GemInfo> gems, @NotNull GemInfo gemToAdd) {
    for (GemInfo gem : gems) {
      String version = gem instanceof FrozenGemInfo ? ((FrozenGemInfo)gem).getUnfrozenVersion() : gem.getVersion();
      if (GemSearchUtil.hasSameNameAndVersion(gem.getName(), version, gemToAdd)) return true;
    }
    return false;
  }

  @NotNull
  private static Set<GemInfo> getGemsToAdd(@Nullable final Sdk sdk, @NotNull final Module module) {
    final VirtualFile gemfile = BundlerUtil.getGemfile(module);
    if (gemfile != null) {
      invalidateDirectoryGemsCaches(gemfile, module.getProject());
    }
    final ModuleGemInfrastructure gemInfrastructure = ModuleGemInfrastructure.getInstance(module);
    final Set<GemInfo> frozenGems = gemInfrastructure.getModuleRequiredGems(addModuleGems(module, Sets.newHashSet()));
    final Set<GemInfo> toAdd = Sets.newTreeSet(new GemComparator());
    for (GemInfo gem : gemInfrastructure.getModuleRequiredGems(getInstance().getAllGems(sdk, module))) {
      if (!alreadyAdded(frozenGems, gem)) toAdd.add(gem);
    }
    // always add the module's own gems
    toAdd.addAll(frozenGems);
    return toAdd;
  }

  /**
   *
   * @param moduleRootModel model to cleanup
   * @return library names, removed from the model
   */
  @NotNull
  private static Set<String> cleanupOldLibraries(@NotNull ModifiableRootModel moduleRootModel) {
    final Set<String> oldLibraries = new HashSet<>();
    for (OrderEntry orderEntry : moduleRootModel.getOrderEntries()) {
      if (orderEntry instanceof LibraryOrderEntry) {
        final String name = ((LibraryOrderEntry)orderEntry).getLibraryName();
        //gem library names start or end with [gem]
        if (name != null && (name.startsWith("[gem]") || name.endsWith("[gem]"))) {
          oldLibraries.add(name);
          moduleRootModel.removeOrderEntry(orderEntry);
        }
      } else if (orderEntry instanceof ModuleOrderEntry) {
        final ModuleOrderEntry moduleOrderEntry = (ModuleOrderEntry)orderEntry;
        if (RModuleUtil.getInstance().isRubyModule(moduleOrderEntry.getModule())) {
          oldLibraries.add(moduleOrderEntry.getModuleName());
          moduleRootModel.removeOrderEntry(orderEntry);
        }
      }
    }
    return oldLibraries;
  }

  @NotNull
  private static Map<String, String> createLibraryName2VersionMap(LibraryTable.ModifiableModel model) {
    final Map<String, String> result = new HashMap<>();
    for (Library library : model.getLibraries()) {
      final String name = library.getName();
      if (library instanceof LibraryEx) {
        LibraryEx libraryEx = (LibraryEx)library;
        if (libraryEx.getProperties() instanceof RubyLibraryProperties) {
          result.put(name, ((RubyLibraryProperties)libraryEx.getProperties()).getVersion());
        } else {
          result.put(name, "0");
        }
      } else {
        result.put(name, "0");
      }
    }
    return result;
  }

  public boolean needsLibraryUpdate() {
    return myStoredLibraryVersion != LIBRARY_VERSION;
  }

  /**
   * Root URLs are computed on a pooled thread, then registered on the event thread, or at once
   * when headless. No commit is made, so libraries wait for a later flush.
   */
  public static void addGemsForSdk(@NotNull final Sdk sdk) {
    //calculate gem roots in background
    ApplicationManager.getApplication().executeOnPooledThread(() -> {

      final Set<String> urls = GemUtil.determineGemUrlsForSDK(sdk);

      runInEDT(() -> getInstance().addGemsForSdk(sdk, urls, false));
    });
  }

  /**
   * In a headless environment the runnable executes synchronously on the calling thread; otherwise
   * it is queued on the event thread.
   */
  private static void runInEDT(@NotNull Runnable runnable) {
    final Application application = ApplicationManager.getApplication();
    if (application.isHeadlessEnvironment()) {
      runnable.run();
    } else {
      application.invokeLater(runnable);
    }
  }

  /**
   * Keeps gem state aligned with the SDK table: removed Ruby SDKs with additional data lose their
   * boxes with an immediate commit. A renamed Ruby SDK is removed under its previous name without
   * commit, leaving those boxes queued for a full flush, and registered under its new name with
   * commit.
   */
  public static class MyJdkTableListener extends ProjectJdkTable.Adapter {

    @Override
    public void jdkRemoved(@NotNull final Sdk sdk) {
      if (RubySdkUtil.isRubySDK(sdk) && !RubySdkAdditionalData.isEmpty(sdk)) {
        runInEDT(() -> ApplicationManager.getApplication().runWriteAction(() -> {
          GemManager.getInstance().removeGemsForSdk(sdk, sdk.getName(), true);
        }));
      }
    }

    @Override
    public void jdkNameChanged(@NotNull final Sdk sdk, @NotNull final String previousName) {
      if (RubySdkUtil.isRubySDK(sdk)) {
        runInEDT(() -> {
          final Set<String> urls = GemUtil.determineGemUrlsForSDK(sdk);
          ApplicationManager.getApplication().runWriteAction(() -> {
            final GemManager gemManager = GemManager.getInstance();
            gemManager.removeGemsForSdk(sdk, previousName, false);
            gemManager.addGemsForSdk(sdk, urls, true);
          });
        });
      }
    }
  }

  /**
   * Notified synchronously, on the application or module bus, after gems of an SDK or module
   * change.
   */
  public interface GemSetListener {
    void gemSetChanged();
  }

  /**
   * Notified synchronously on a module's bus after updateGemset commits new gem entries for that
   * module.
   */
  public interface ModuleGemsListener {
    void gemsChanged();
  }

}
