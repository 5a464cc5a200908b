/*
 * Per-module service that gathers Sprockets asset load paths from every registered path provider
 * and caches them against VFS structure changes. Each cache life builds one AssetRootSet, which
 * splits roots into type-independent, app, non-app and all roots, plus a map from root to
 * descriptor; the public root getters read from it. User-defined path strings are kept separately,
 * and replacing them bumps this tracker's modification count so the cached root set is rebuilt.
 * Extended roots come from a separate cached value built only from BaseRailsAssetsPathProvider
 * instances.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.util.SimpleModificationTracker;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.OrderedSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.AppAssetsPathProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.BaseRailsAssetsPathProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.SprocketAssetsPathProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

public class SprocketAssetsLoadPathManager extends SimpleModificationTracker {
  private final Module myModule;
  /**
   * The list is only ever replaced whole, and both the getter and the setter hold the same lock.
   */
  private List<String> myUserDefinedAssetsPaths = new ArrayList<>();

  public SprocketAssetsLoadPathManager(Module module) {
    myModule = module;
  }

  @NotNull
  public Collection<PsiFileSystemItem> getExtendedAssetsRoots() {
    // This value depends only on VFS structure changes, not on this manager's modification count,
    // so changing user-defined paths does not refresh it.
    Collection<PsiFileSystemItem> cachedValue = CachedValuesManager.getManager(myModule.getProject()).getCachedValue(myModule, () -> {
      // A set, so a directory reported by several providers is kept once.
      final Set<PsiFileSystemItem> contexts = new HashSet<PsiFileSystemItem>();
      final PsiManager psiManager = PsiManager.getInstance(myModule.getProject());
      for (SprocketAssetsPathProvider pathProvider : SprocketAssetsPathProvider.EP_NAME.getExtensions()) {
        if (pathProvider instanceof BaseRailsAssetsPathProvider) {
          LoadPathDescriptor path = ((BaseRailsAssetsPathProvider)pathProvider).getExtendedRootLoadPath(myModule);
          if (path != null) {
            contexts.add(psiManager.findDirectory(path.getVirtualFile()));
          }
        }
      }

      return CachedValueProvider.Result.create(contexts, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
    });
    return cachedValue;
  }


  public synchronized List<String> getUserDefinedAssetsPaths() {
    return myUserDefinedAssetsPaths;
  }

  public synchronized void setUsedDefinedAssetsRootPaths(List<String> paths) {
    // Callers get a read-only view. Bumping the count invalidates the cached root set, which lists
    // this manager as a dependency.
    myUserDefinedAssetsPaths = Collections.unmodifiableList(paths);
    incModificationCount();
  }

  public LoadPathDescriptor getDescriptor(@NotNull VirtualFile file) {
    // Returns null for a file that is not itself a root. When several descriptors name the same
    // root, the last one stored wins.
    return getAssetRootSet(myModule).root2TypeTable.get(file);
  }

  @NotNull
  public final Set<VirtualFile> getNotAppTypeAssetsRoots() {
    return getAssetRootSet(myModule).notAppTypeAssetsRoots;
  }

  @NotNull
  public final Set<VirtualFile> getAssetsRoots() {
    return getAssetRootSet(myModule).allRoots;
  }

  @NotNull
  public final Set<VirtualFile> getTypeInDependentAssetsRoots() {
    return getAssetRootSet(myModule).typeIndependentAssetsRoots;
  }

  public List<VirtualFile> getUsedDefinedAssetsDirs() {
    final List<String> assetsPaths = getUserDefinedAssetsPaths();

    if (assetsPaths.isEmpty()) {
      return Collections.emptyList();
    } else {
      List<VirtualFile> result = new ArrayList<VirtualFile>();
      for (String path : assetsPaths) {
        // Paths that no longer resolve to a file are dropped, so the result can be shorter than
        // the path list.
        ContainerUtil.addIfNotNull(result, VirtualFileUtil.findFileBy(path));
      }
      return result;
    }
  }

  public static SprocketAssetsLoadPathManager getInstance(@NotNull RailsApp railsApp) {
    return getInstance(railsApp.getModule());
  }

  public static SprocketAssetsLoadPathManager getInstance(@NotNull Module module) {
    return ModuleServiceManager.getService(module, SprocketAssetsLoadPathManager.class);
  }

  @NotNull
  private static AssetRootSet getAssetRootSet(@NotNull final Module module) {
    AssetRootSet cachedValue = CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
      final AssetRootSet result = new AssetRootSet();
      for (SprocketAssetsPathProvider provider : SprocketAssetsPathProvider.EP_NAME.getExtensions()) {
        // A null group asks the provider for the roots that apply to every asset group.
        final List<? extends LoadPathDescriptor> typeIndependentRoots = provider.getLoadPath(module, null);
        for (LoadPathDescriptor pathDescriptor : typeIndependentRoots) {
          VirtualFile file = pathDescriptor.getVirtualFile();
          result.typeIndependentAssetsRoots.add(file);
          result.allRoots.add(file);
          result.root2TypeTable.put(file, pathDescriptor);
        }

        // Groups are queried in enum order. A root returned for several groups appears once in the
        // ordered sets, but its map entry holds the last descriptor seen.
        for (AssetsGroup assetsGroup : AssetsGroup.values()) {
          for (LoadPathDescriptor pathDescriptor : provider.getLoadPath(module, assetsGroup)) {
            VirtualFile file = pathDescriptor.getVirtualFile();
            result.allRoots.add(file);
            // Only roots reported for a specific group are sorted into app or non-app.
            // Type-independent roots go into neither set.
            if (provider instanceof AppAssetsPathProvider) {
              result.appTypeAssetsRoots.add(file);
            }
            else {
              result.notAppTypeAssetsRoots.add(file);
            }
            result.root2TypeTable.put(file, pathDescriptor);
          }
        }
      }

      SprocketAssetsLoadPathManager manager = getInstance(module);
      // When the service exists, the set also depends on the manager's modification count, so
      // setUsedDefinedAssetsRootPaths forces a rebuild.
      return manager != null
             ? CachedValueProvider.Result.create(result, manager, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS)
             : CachedValueProvider.Result.create(result, VirtualFileManager.VFS_STRUCTURE_MODIFICATIONS);
    });
    return cachedValue;
  }

  /**
   * OrderedSet keeps provider and group insertion order while dropping duplicate roots.
   */
  private static class AssetRootSet {
    public final Set<VirtualFile> typeIndependentAssetsRoots = new OrderedSet<VirtualFile>();
    public final Set<VirtualFile> appTypeAssetsRoots = new OrderedSet<VirtualFile>();
    public final Set<VirtualFile> notAppTypeAssetsRoots = new OrderedSet<VirtualFile>();
    public final Set<VirtualFile> allRoots = new OrderedSet<VirtualFile>();
    public final Map<VirtualFile, LoadPathDescriptor> root2TypeTable = new HashMap<VirtualFile, LoadPathDescriptor>();
  }
}
