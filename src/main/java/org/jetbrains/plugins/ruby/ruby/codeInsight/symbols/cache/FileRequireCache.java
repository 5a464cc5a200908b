/*
 * Computes, per Ruby file, the set of files it reaches through requires, using one requirement
 * graph per load path that is condensed into strongly connected components. getProcessedFilesMap
 * first applies queued require changes to the raw graphs, then returns a per-file cached result
 * that depends on a modification tracker, which every clearCache call increments. The constructor
 * registers file, root and require-set listeners only when the registry key reads false; its
 * default is true, so by default nothing is registered. Graphs live in soft-value maps and are
 * rebuilt on the next request if they are collected. Name lookups per load path and the files
 * reached from each SDK's builtin file are memoized as well.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache;

import com.intellij.ProjectTopics;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootEvent;
import com.intellij.openapi.roots.ModuleRootListener;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.graph.GraphAlgorithms;
import com.intellij.util.messages.MessageBusConnection;

import gnu.trove.TObjectIntHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.ImplicitRequireProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.graph.CondensedRequirementGraph;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.graph.RequirementGraph;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.LoadPathUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.RubyProcessedFilesMap;
import org.jetbrains.plugins.ruby.ruby.lang.AbstractRubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RequireInfo;

public class FileRequireCache implements Disposable {

  public static final String FEATURE_TOGGLE_KEY = "ruby.disable.require.processing";
  private static final Logger LOG = Logger.getInstance(FileRequireCache.class);

  /**
   * Weakly keyed by the load-path map; each inner map caches a required name to the files found
   * for it, and every clearCache empties it.
   */
  private final ConcurrentMap<TObjectIntHashMap<VirtualFile>, Map<String, Collection<VirtualFile>>> myLoadPathLookupMap = ContainerUtil
    .createConcurrentWeakMap();
  /**
   * Keyed by SDK home path; clearCache leaves it alone, so only a roots change empties it.
   */
  private final ConcurrentMap<String, Set<VirtualFile>> myBuiltinsProcessedFiles = ContainerUtil.newConcurrentMap();
  /**
   * Given to each cached value in getProcessedFilesMap as its dependency, so incrementing it drops
   * every cached processed-files map.
   */
  private final SimpleModificationTracker myTracker = new SimpleModificationTracker();
  /**
   * Keyed by the hash code of the load path collection, not by the collection itself.
   */
  private final Map<Integer, CondensedRequirementGraph> myGraphsPerLoadpath = ContainerUtil.createConcurrentSoftValueMap();
  /**
   * Kept separately so that after clearCache(false) only the condensation has to be recomputed,
   * not the raw requires.
   */
  private final Map<Integer, RequirementGraph> myRawGraphsPerLoadpath = ContainerUtil.createConcurrentSoftValueMap();
  /**
   * Files whose requires changed, mapped to their new require lists; a later change for the same
   * file replaces the earlier entry, and all access synchronizes on this map.
   */
  private final Map<VirtualFile, List<RequireInfo>> myInvalidationQueue = new HashMap<>();

  public static FileRequireCache getInstance(Project project) {
    return ServiceManager.getService(project, FileRequireCache.class);
  }

  public FileRequireCache(Project project) {
    // Returning here leaves the service with no listeners, so its caches are cleared only through
    // explicit clearCache calls.
    if (Registry.is(FEATURE_TOGGLE_KEY, true)) return;

    // Registering with this as the disposable ties the listener's lifetime to the service.
    VirtualFileManager.getInstance().addVirtualFileListener(new VirtualFileListener() {
      @Override
      public void fileCreated(@NotNull VirtualFileEvent event) {
        if (isRelatedFile(project, event.getFile())) {
          clearCache(true);
        }
      }

      @Override
      public void fileDeleted(@NotNull VirtualFileEvent event) {
        if (isRelatedFile(project, event.getFile())) {
          clearCache(true);
        }
      }

      @Override
      public void fileMoved(@NotNull VirtualFileMoveEvent event) {
        // Both the old parent and the moved file are checked, so a move out of the processed scope
        // also clears.
        if (isRelatedFile(project, event.getOldParent()) || isRelatedFile(project, event.getFile())) {
          clearCache(true);
        }
      }

      @Override
      public void fileCopied(@NotNull VirtualFileCopyEvent event) {
        if (isRelatedFile(project, event.getFile())) {
          clearCache(true);
        }
      }

      @Override
      public void propertyChanged(@NotNull VirtualFilePropertyEvent event) {
        // Only renames matter; other property changes keep the caches.
        if (VirtualFile.PROP_NAME.equals(event.getPropertyName()) && isRelatedFile(project, event.getFile())) {
          clearCache(true);
        }
      }
    }, this);

    final MessageBusConnection busConnection = project.getMessageBus().connect(this);
    busConnection.subscribe(ProjectTopics.PROJECT_ROOTS, new ModuleRootListener() {
      @Override
      public void rootsChanged(@NotNull ModuleRootEvent event) {
        // Roots may change the SDK or the load paths, so raw graphs and builtin results are both
        // dropped.
        clearCache(true);
        myBuiltinsProcessedFiles.clear();
      }
    });

    busConnection.subscribe(RequiresIndexExtension.RequireSetChangedListener.TOPIC, new RequiresIndexExtension.RequireSetChangedListener() {
      @Override
      public void notifySetMaybeChanged(@NotNull VirtualFile virtualFile, @NotNull List<RequireInfo> newRequires) {
        if (!isRelatedFile(project, virtualFile)) return;
        // With no raw graph there is nothing to update incrementally, so clearing the condensed
        // graphs and bumping the tracker is enough.
        if (myRawGraphsPerLoadpath.isEmpty()) {
          clearCache(false);
          return;
        }

        // The change is only queued here; invalidateGraphsIfNeeded applies it on the next
        // getProcessedFilesMap call.
        synchronized (myInvalidationQueue) {
          myInvalidationQueue.put(virtualFile, newRequires);
        }

        Set<Integer> hashCodes = myGraphsPerLoadpath.keySet();
        for (Integer hashCode : hashCodes) {
          // a condensed graph whose raw graph is gone cannot be invalidated incrementally
          if (myRawGraphsPerLoadpath.get(hashCode) == null) {
            clearCache(false);
            break;
          }
        }
      }
    });
  }

  /**
   * Builds the result in order: graph answer for the start file, then implicit requires if a
   * module is found, then the files reached from the SDK builtin file; the builtin file itself is
   * processed with both flags false, which stops that recursion.
   */
  private Set<VirtualFile> getProcessedFiles(@NotNull RTopLevelContainer file2start, boolean processBuiltins, boolean processImplicits) {
    final Collection<VirtualFile> loadPath = file2start.getLoadPath();
    final Project project = file2start.getProject();
    final CondensedRequirementGraph graph = getGraph(project, loadPath);
    //retain iteration order here
    final Set<VirtualFile> result = new LinkedHashSet<>(graph.getAnswer(RubyPsiUtil.getVirtualFileFromElement(file2start)));
    final Module module = ModuleUtilCore.findModuleForPsiElement(file2start);

    if (processImplicits && module != null) {
      for (ImplicitRequireProvider provider : ImplicitRequireProvider.EP_NAME.getExtensionList()) {
        result.addAll(provider.getImplicitRequires(module, file2start.getContainingFile()));
      }
    }

    if (processBuiltins) {
      Sdk sdk = LoadPathUtil.findSdkForBuiltInSymbol(file2start.getContainingFile());
      result.addAll(getInstance(project).getBuiltinProcessedFiles(project, sdk));
    }

    return result;
  }

  private static boolean isRelatedFile(@NotNull Project project, @NotNull VirtualFile virtualFile) {
    // Directories always count, since creating, moving or renaming one can change which Ruby files
    // lie under it.
    return virtualFile.isDirectory() ||
           (RequiresIndexExtension.getProcessedScope(project).accept(virtualFile) && virtualFile.getFileType() instanceof AbstractRubyFileType);
  }

  /**
   * Copies and empties the queue under the lock, then applies each queued file to every raw graph
   * outside it; whenever a graph reports a changed edge set, the condensed graphs are cleared
   * while the raw graphs stay.
   */
  private void invalidateGraphsIfNeeded() {
    Collection<Pair<VirtualFile, List<RequireInfo>>> invalidationValues = new ArrayList<>();
    synchronized (myInvalidationQueue) {
      myInvalidationQueue.forEach((file, requires) -> invalidationValues.add(Pair.create(file, requires)));

      myInvalidationQueue.clear();
    }

    for (RequirementGraph graph : myRawGraphsPerLoadpath.values()) {
      invalidationValues.forEach(pair -> {
        if (graph.invalidateOutEdges(pair.first, pair.second)) {
          clearCache(false);
        }
      });
    }
  }

  @NotNull
  private CondensedRequirementGraph getGraph(@NotNull Project project, @NotNull Collection<VirtualFile> loadPath) {
    final int hashCode = loadPath.hashCode();
    final CondensedRequirementGraph graph = myGraphsPerLoadpath.computeIfAbsent(hashCode, x -> {
      // An existing raw graph is reused, so after clearCache(false) only the SCC condensation is
      // rebuilt.
      final RequirementGraph rawGraph = myRawGraphsPerLoadpath.computeIfAbsent(hashCode, y -> new RequirementGraph(project, loadPath));
      return new CondensedRequirementGraph(GraphAlgorithms.getInstance().computeSCCGraph(rawGraph));
    });

    return graph;
  }

  /**
   * With clearRawGraphs true the queue is emptied too, because queued updates would target raw
   * graphs that no longer exist.
   */
  public void clearCache(boolean clearRawGraphs) {
    LOG.debug("Clearing all caches");
    myLoadPathLookupMap.clear();
    myTracker.incModificationCount();
    myGraphsPerLoadpath.clear();
    if (clearRawGraphs) {
      myRawGraphsPerLoadpath.clear();
      synchronized (myInvalidationQueue) {
        myInvalidationQueue.clear();
      }
    }
  }

  @NotNull
  public Collection<VirtualFile> findFilesUnderLoadPath(TObjectIntHashMap<VirtualFile> loadPath,
                                                        String name,
                                                        Computable<Collection<VirtualFile>> computable) {
    Map<String, Collection<VirtualFile>> newVal = ContainerUtil.newConcurrentMap();
    // putIfAbsent returns the map another thread stored first, so all callers for one load path
    // share one inner map.
    Map<String, Collection<VirtualFile>> map = myLoadPathLookupMap.putIfAbsent(loadPath, newVal);
    if (map == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("Cache miss for " + loadPath);
      }
      map = newVal;
    }
    Collection<VirtualFile> collection = map.get(name);
    // Two callers missing the same name can both run computable; the later put replaces the
    // earlier value.
    if (collection == null) {
      collection = computable.compute();
      map.put(name, collection);
    }
    return collection;
  }

  public RubyProcessedFilesMap getProcessedFilesMap(@NotNull RTopLevelContainer invocationPoint) {
    // Runs before the cache lookup so that any tracker increment caused by queued changes already
    // stales the cached value for this call.
    invalidateGraphsIfNeeded();
    return CachedValuesManager.getCachedValue(
      invocationPoint,
      () -> {
        VirtualFile invocationPointFile = RubyPsiUtil.getVirtualFileFromElement(invocationPoint);
        if (LOG.isDebugEnabled()) {
          LOG.debug("Calculating processed files for " + (invocationPointFile != null ? invocationPointFile.getPath() : null));
        }
        // The tracker is the only dependency, so edits to the file alone do not recompute this
        // value; only clearCache does.
        return new CachedValueProvider.Result<>(
          new RubyProcessedFilesMap(getProcessedFiles(invocationPoint, true, true)),
          myTracker
        );
      }
    );
  }

  @NotNull
  private Set<VirtualFile> getBuiltinProcessedFiles(@NotNull Project project, @Nullable Sdk sdk) {
    // A missing SDK or a blank home path yields an empty set that is not stored, so it is checked
    // again each call.
    if (sdk == null) return Collections.emptySet();
    String path = sdk.getHomePath();

    if (StringUtil.isEmptyOrSpaces(path)) return Collections.emptySet();
    Set<VirtualFile> files = myBuiltinsProcessedFiles.get(path);
    if (files == null) {
      VirtualFile file = LoadPathUtil.getBuiltinFile(sdk);
      if (file != null) {
        PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        // The cast requires the builtin file's PSI to be an RFile; a null PSI file stores an empty
        // set for this path.
        files = psiFile != null ? getProcessedFiles((RFile)psiFile, false, false) : Collections.emptySet();
        myBuiltinsProcessedFiles.put(path, files);
      }
      else {
        // A missing builtin file is not stored, so the lookup is retried on the next call.
        files = Collections.emptySet();
      }
    }

    return files;
  }

  /**
   * Nothing to release here; the listeners and bus connection were registered with this service as
   * their disposable.
   */
  @Override
  public void dispose() {
  }
}
