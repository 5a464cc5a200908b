/*
 * Builds a module's gem list by scanning gem root directories supplied by a subclass and treating
 * each child directory of a root as one candidate gem. getGemsList asserts read access, asks
 * getGemsDirectories for the roots and pulls each root's gems through getDirectoryGems, which
 * fills a per-root cache on first use. Subclasses describe a gem directory through hooks for name,
 * version, git flag, ref and exclusion, and createDirectoryGem combines their answers into a
 * FrozenGemInfo. invalidateCaches drops every cached root that contains a changed file and returns
 * the dropped roots.
 */
package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemProvider;

abstract public class DirectoryGemsProvider implements ModuleGemProvider {
  /**
   * Keyed by gem root directory; an entry stays until invalidateCaches removes it, so a root's gem
   * set is built once between invalidations.
   */
  private final Map<VirtualFile, Collection<GemInfo>> myCachedGems = Collections.synchronizedMap(new HashMap<>());

  @Override
  @NotNull
  public List<GemInfo> getGemsList(@NotNull final Module module) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    // A disposed module yields an empty list without asking the subclass for roots.
    if (module.isDisposed()) return Collections.emptyList();
    return getGemsDirectories(module).stream()
      .flatMap(gemsRoot -> getDirectoryGems(module, gemsRoot).stream())
      .collect(Collectors.toList());
  }

  public boolean isUnderDependenciesRoot(@NotNull VirtualFile virtualFile, @NotNull Module module) {
    for (VirtualFile dir : getGemsDirectories(module)) {
      // Null roots are skipped; the non-strict check counts the root directory itself as being
      // under the root.
      if (dir != null && VfsUtilCore.isAncestor(dir, virtualFile, false)) return true;
    }
    return false;
  }

  @NotNull
  public Collection<GemInfo> getDirectoryGems(@NotNull final Module module, @Nullable VirtualFile gemsRoot) {
    // The lambda runs only when the root is not cached, so the module's default version is
    // computed only then, and the cached gems keep the default taken from the module that first
    // filled the entry.
    return gemsRoot == null
      ? Collections.emptyList()
      : myCachedGems.computeIfAbsent(gemsRoot,
                                     dir -> getDirectoryGems(dir, getDefaultGemVersion(module)));
  }

  @NotNull
  public Set<VirtualFile> invalidateCaches(@Nullable VirtualFile changed) {
    if (changed == null) return Collections.emptySet();
    Set<VirtualFile> result = new THashSet<>();
    // Keys are copied to an array first, so removing entries does not modify the key set being
    // iterated.
    for (Object k : myCachedGems.keySet().toArray()) {
      VirtualFile key = (VirtualFile)k;
      // Non-strict ancestry: a change to the root itself or to anything below it drops the entry,
      // e.g. root vendor/gems with change vendor/gems/foo/lib/a.rb; a change to a parent of the
      // root leaves the entry in place.
      if (VfsUtilCore.isAncestor(key, changed, false)) {
        myCachedGems.remove(key);
        result.add(key);
      }
    }
    return result;
  }

  @NotNull
  protected abstract List<VirtualFile> getGemsDirectories(@NotNull Module module);

  @Nullable
  protected abstract String getGemName(@NotNull VirtualFile gemDir);

  protected boolean isIgnored(@NotNull VirtualFile gemDir) {
    return false;
  }

  @Nullable
  protected String getGemVersion(@NotNull VirtualFile gemDir) {
    return null;
  }

  protected boolean isGitGem(@NotNull VirtualFile gemDir) {
    return false;
  }

  @Nullable
  protected String getGemRef(@NotNull VirtualFile gemDir) {
    return null;
  }

  @Nullable
  protected String getDefaultGemVersion(@Nullable Module module) {
    return null;
  }

  private Collection<GemInfo> getDirectoryGems(@NotNull VirtualFile directory, @Nullable String defaultVersion) {
    Set<GemInfo> infoList = new HashSet<>();
    // Every child is passed on; files and ignored entries come back null and are not added, and
    // the HashSet drops GemInfo values that compare equal.
    for (VirtualFile gemDir : directory.getChildren()) {
      ContainerUtil.addIfNotNull(infoList, createDirectoryGem(gemDir, defaultVersion));
    }
    return infoList;
  }

  @Nullable
  protected GemInfo createDirectoryGem(@NotNull VirtualFile gemDir, @Nullable String defaultVersion) {
    if (!gemDir.isDirectory() || FileTypeManager.getInstance().isFileIgnored(gemDir) || isIgnored(gemDir)) {
      return null;
    }

    String name = getGemName(gemDir);
    String version = getGemVersion(gemDir);
    boolean isGit = isGitGem(gemDir);
    String ref = getGemRef(gemDir);

    // A null name means the directory is not a gem; a gem without its own version takes the
    // default version.
    return name != null ? new FrozenGemInfo(name, version != null ? version : defaultVersion, gemDir.getUrl(), isGit, ref) : null;
  }
}
