/*
 * Per-module service that records which gem dependencies were declared by which source files. It
 * keeps two set-valued maps as mirror images so lookups work in both directions. Callers replace a
 * file's dependencies with updateRequirements, drop them for one file or for a whole directory
 * tree, and read the union of all dependencies with getRequirements. Every read and write of the
 * two maps locks on myRequirements2Source, so a pair is added to or removed from both maps
 * together.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.MultiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;

public class GemRequirementsHolder {
  private static final Logger LOG = Logger.getInstance(GemRequirementsHolder.class);

  /**
   * A dependency declared by several files stays listed until each of those files has been
   * removed, since unregistering drops only one dependency-file pair at a time.
   */
  private final MultiMap<GemDependency, VirtualFile> myRequirements2Source = MultiMap.createSet();
  private final MultiMap<VirtualFile, GemDependency> mySource2Requirements = MultiMap.createSet();

  public static GemRequirementsHolder getInstance(Module module) {
    return ModuleServiceManager.getService(module, GemRequirementsHolder.class);
  }

  public Set<GemDependency> getRequirements() {
    synchronized (myRequirements2Source) {
      // Returns a copy so callers can iterate it while other threads change the maps.
      return new HashSet<GemDependency>(myRequirements2Source.keySet());
    }
  }

  private void addRequirements(@NotNull Collection<GemDependency> requirements, @NotNull VirtualFile sourceFile) {
    for (GemDependency requirement : requirements) {
      registerRequirement(requirement, sourceFile);
    }
  }

  /**
   * Replaces rather than merges: dependencies the file no longer declares are dropped first, then
   * the new list is registered pair by pair.
   */
  public void updateRequirements(@NotNull Collection<GemDependency> requirements, @NotNull VirtualFile sourceFile) {
    removeRequirements(sourceFile);
    addRequirements(requirements, sourceFile);
  }

  public void removeRequirements(@NotNull VirtualFile sourceFile) {
    synchronized (myRequirements2Source) {
      Collection<GemDependency> requirements = mySource2Requirements.get(sourceFile);
      if (!requirements.isEmpty()) {
        // Iterates over a copy because unregisterRequirement removes entries from the very
        // collection being read.
        for (GemDependency requirement : new ArrayList<GemDependency>(requirements)) {
          unregisterRequirement(requirement, sourceFile);
        }
      }
    }
  }

  /**
   * Empties both maps under one lock so they stay in step.
   */
  void clear() {
    synchronized (myRequirements2Source) {
      myRequirements2Source.clear();
      mySource2Requirements.clear();
    }
  }

  private void registerRequirement(@Nullable GemDependency requirement, @NotNull VirtualFile sourceFile) {
    // Null entries in a requirement list are skipped.
    if (requirement == null) return;
    synchronized (myRequirements2Source) {
      myRequirements2Source.putValue(requirement, sourceFile);
      mySource2Requirements.putValue(sourceFile, requirement);
    }
  }

  private void unregisterRequirement(@Nullable GemDependency requirement, @NotNull VirtualFile sourceFile) {
    if (requirement == null) return;
    synchronized (myRequirements2Source) {
      myRequirements2Source.remove(requirement, sourceFile);
      mySource2Requirements.remove(sourceFile, requirement);
    }
  }

  public void removeRequirementsFromDirectory(@NotNull VirtualFile directory) {
    // An invalid or non-directory argument is logged and ignored, leaving every requirement in
    // place.
    if (!directory.isValid()) {
      LOG.warn("Invalid VirtualFile: " + directory);
      return;
    }
    if (!directory.isDirectory()) {
      LOG.warn("Not a directory: " + directory);
      return;
    }

    synchronized (myRequirements2Source) {
      List<VirtualFile> knownSources = new ArrayList<VirtualFile>(mySource2Requirements.keySet());
      for (VirtualFile knownSource : knownSources) {
        // A source is kept only if it is still valid and lies outside the directory, so sources
        // whose files have become invalid are purged wherever they were; because the check is
        // strict, a source equal to the directory itself is not counted as inside it.
        if (knownSource.isValid() && !VfsUtilCore.isAncestor(directory, knownSource, true)) {
          continue;
        }

        Collection<GemDependency> requirements = mySource2Requirements.get(knownSource);
        if (!requirements.isEmpty()) {
          for (GemDependency requirement : new ArrayList<GemDependency>(requirements)) {
            unregisterRequirement(requirement, knownSource);
          }
        }
      }
    }
  }
}
