/*
 * Static helpers that build directory lists for Rails require resolution and decide when
 * file-cache invalidation may be skipped. getRailsDefaultLoadPath and getRailsOuterLoadPath give
 * the load-path directories, and getRailsImplicitLoadPath lists entries found under lib, app and
 * config. Missing roots are dropped with addIfNotNull, so the lists hold no nulls, but none is
 * deduplicated.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RailsRequireUtil {

  /**
   * Only static helpers; never instantiated.
   */
  private RailsRequireUtil() {
  }


  /**
   * Order is the vendor root itself, then libs subdirectories found among the children of the edge
   * Rails root, the plugins root and the vendor root; unlike the other two lists, no Rails app
   * check is made.
   */
  public static List<VirtualFile> getRailsOuterLoadPath(@NotNull Module module) {
    List<VirtualFile> list = new ArrayList<>();
    ContainerUtil.addIfNotNull(list, RailsUtil.getVendorRoot(module));
    addAdditionalLoadPathLibsRoots(list, RailsUtil.getEdgeRailsRoot(module));
    addAdditionalLoadPathLibsRoots(list, RailsUtil.getPluginsRoot(module));
    addAdditionalLoadPathLibsRoots(list, RailsUtil.getVendorRoot(module));
    return list;
  }

  public static List<VirtualFile> getRailsDefaultLoadPath(@NotNull Module module) {
    List<VirtualFile> list = new ArrayList<>();

    RailsApp railsApp = RailsApp.fromModule(module);
    // No Rails app gives an empty but mutable list.
    if (railsApp == null) return list;
    ContainerUtil.addIfNotNull(list, RailsUtil.getTestsStdUnitRoot(module));
    ContainerUtil.addIfNotNull(list, RailsUtil.getTestMockEnvironmentRoot(module));
    ContainerUtil.addIfNotNull(list, RailsUtil.getAppRoot(module));
    ContainerUtil.addIfNotNull(list, RailsUtil.getServicesRoot(module));
    ContainerUtil.addIfNotNull(list, RailsUtil.getApisRoot(module));
    ContainerUtil.addIfNotNull(list, RailsUtil.getConfigRoot(module));
    ContainerUtil.addIfNotNull(list, RailsUtil.getLibsRoot(module));
    // Both RailsUtil.getAppRoot and the app's own app root are added, so the same directory can
    // appear twice; callers needing uniqueness collect into a set.
    ContainerUtil.addIfNotNull(list, railsApp.getAppRoot());

    return list;
  }

  // relative directories under /lib, /app and /config
  public static List<VirtualFile> getRailsImplicitLoadPath(@NotNull Module module) {
    List<VirtualFile> list = new ArrayList<>();

    RailsApp railsApp = RailsApp.fromModule(module);
    // Returns the immutable empty list here, so callers must not add to the result.
    if (railsApp == null) return Collections.emptyList();
    // relative dirs under /lib
    addRelativeDirsUnderRoot(list, RailsUtil.getLibsRoot(module), false);
    // relative dirs under /app
    addRelativeDirsUnderRoot(list, railsApp.getAppRoot(), false);
    // /config
    addRelativeDirsUnderRoot(list, railsApp.getConfigRoot(), false);

    return list;
  }

  /**
   * All callers pass addRoot as false; a null root adds nothing.
   */
  private static void addRelativeDirsUnderRoot(@NotNull Collection<VirtualFile> list, @Nullable VirtualFile root,
                                               boolean addRoot) {
    if (root != null) {
      // Null entries from the scanner are skipped.
      for (final VirtualFile file : RubyVirtualFileScanner.getRelativeFilesUnderRoot(root, addRoot, false, true)) {
        ContainerUtil.addIfNotNull(list, file);
      }
    }
  }

  private static void addAdditionalLoadPathLibsRoots(@NotNull List<VirtualFile> list, @Nullable VirtualFile root) {
    if (root != null) {
      // The scanner looks only at the root's direct children.
      for (final VirtualFile file : RubyVirtualFileScanner.findLibsSubDirectories(root.getChildren())) {
        ContainerUtil.addIfNotNull(list, file);
      }
    }
  }

  /**
   * Directories return false; a null element or one not inside a Ruby file returns true; a Ruby
   * file returns true only when it lies under the Rails app root, so a Ruby file under app/models
   * gives true and one under lib gives false.
   */
  public static boolean suppressFileCacheInvalidation(@Nullable PsiElement parentPsiElement, @Nullable Module module) {
    if (parentPsiElement instanceof PsiDirectory) return false;
    PsiFile containingFile = parentPsiElement != null ? parentPsiElement.getContainingFile() : null;
    if (!(containingFile instanceof RFile)) return true;
    RailsApp app = RailsApp.fromModule(module);
    VirtualFile appRoot = app != null ? app.getAppRoot() : null;
    VirtualFile virtualFile = containingFile.getVirtualFile();
    // The non-strict check also accepts the app root itself; a missing app, app root or virtual
    // file gives false.
    return appRoot != null && virtualFile != null && VfsUtilCore.isAncestor(appRoot, virtualFile, false);
  }
}
