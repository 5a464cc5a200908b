/*
 * Wraps a file as a migration when it lies strictly inside the Rails app's migrations root, and
 * otherwise returns null. The PsiFile overload resolves the virtual file and module and delegates,
 * returning null for a file with no virtual file.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailsMigration extends RailsFileItem {
  protected RailsMigration(@NotNull VirtualFile file, Module module) {
    super(file, module);
  }

  @Nullable
  public static RailsMigration fromFile(@NotNull PsiFile file) {
    final VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile != null ? fromFile(virtualFile, ModuleUtilCore.findModuleForPsiElement(file)) : null;
  }

  @Nullable
  public static RailsMigration fromFile(@NotNull VirtualFile file, Module module) {
    // A module that gives no Rails app means no migration.
    final RailsApp app = RailsApp.fromModule(module);
    if (app == null) {
      return null;
    }

    final VirtualFile root = app.getMigrationsRoot();
    // The root directory itself is excluded, files in nested subfolders are accepted, and a
    // missing migrations root rejects every file.
    if (root != null && VfsUtilCore.isAncestor(root, file, true)) {
      return new RailsMigration(file, module);
    }

    return null;
  }
}
