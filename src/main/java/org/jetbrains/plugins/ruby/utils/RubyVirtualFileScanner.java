package org.jetbrains.plugins.ruby.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * Finds Ruby files and folders under a folder.
 */
public final class RubyVirtualFileScanner {
  /**
   * Name of the folder that findLibsSubDirectories looks for, directly under each given folder.
   */
  private static final String LIB = "lib";

  private RubyVirtualFileScanner() {
  }

  /**
   * @return true for a Ruby source file
   */
  public static boolean isRubyFile(@Nullable VirtualFile file) {
    if (file == null || file.isDirectory()) return false;
    // Either check is enough, so a file ending in the Ruby extension counts even when its
    // registered file type is something else.
    return file.getFileType() == RubyFileType.RUBY || RubyFileType.RUBY.getDefaultExtension().equals(file.getExtension());
  }

  /**
   * @return true for the name of a Ruby source file ("user.rb")
   */
  public static boolean isRubyFile(@Nullable String fileName) {
    // The match is case-sensitive, so "user.RB" is not a Ruby file name.
    return fileName != null && fileName.endsWith("." + RubyFileType.RUBY.getDefaultExtension());
  }

  /**
   * Adds the Ruby files under the folder, at any depth (or the file itself, if it is one).
   */
  public static void addRubyFiles(@Nullable VirtualFile fileOrDir, @NotNull Collection<VirtualFile> result) {
    if (fileOrDir == null || !fileOrDir.isValid()) return;
    // The processor always returns true, so the walk never stops early. Folders are visited too,
    // but isRubyFile turns them down.
    VfsUtilCore.processFilesRecursively(fileOrDir, file -> {
      if (isRubyFile(file)) result.add(file);
      return true;
    });
  }

  /**
   * Adds the Ruby files under the directory, at any depth (or the file itself, if it is a Ruby file).
   */
  public static void addRubyFiles(@Nullable PsiFileSystemItem fileOrDir, @NotNull List<RFile> result) {
    if (fileOrDir == null || !fileOrDir.isValid()) return;
    // An RFile is added as it is. A directory is walked child by child. Any other item, such as a
    // non-Ruby file, adds nothing.
    if (fileOrDir instanceof RFile) {
      result.add((RFile)fileOrDir);
    } else if (fileOrDir instanceof PsiDirectory) {
      for (PsiElement child : fileOrDir.getChildren()) {
        // Each child goes through the validity check again, so invalid children are skipped with
        // their subtrees.
        if (child instanceof PsiFileSystemItem) addRubyFiles((PsiFileSystemItem)child, result);
      }
    }
  }

  /**
   * @param includeDirectories whether folders go into the result too
   * @param recursive          whether to look deeper than the folder's own children
   * @return the files (and folders) under the folder that aren't excluded from the module's project
   */
  @NotNull
  public static List<VirtualFile> searchFilesUnderDirectory(@Nullable Module module, @Nullable VirtualFile dir,
                                                            boolean includeDirectories, boolean recursive) {
    List<VirtualFile> result = new ArrayList<>();
    if (dir == null || !dir.isValid() || !dir.isDirectory()) return result;
    // Without a module there is no index, so nothing counts as excluded.
    ProjectFileIndex index = module != null ? ProjectFileIndex.getInstance(module.getProject()) : null;
    collect(dir, index, includeDirectories, recursive, result);
    return result;
  }

  private static void collect(@NotNull VirtualFile dir, @Nullable ProjectFileIndex index, boolean includeDirectories,
                              boolean recursive, @NotNull List<VirtualFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      // An excluded folder is skipped together with everything under it, even when recursing.
      if (index != null && index.isExcluded(child)) continue;
      if (child.isDirectory()) {
        if (includeDirectories) result.add(child);
        if (recursive) collect(child, index, includeDirectories, true, result);
      } else {
        // Files are always added, whatever their type and whatever includeDirectories says.
        result.add(child);
      }
    }
  }

  /**
   * @param addRoot            whether the root itself goes into the result
   * @param includeFiles       whether files go into the result
   * @param includeDirectories whether folders go into the result
   * @return what lies under the root, at any depth
   */
  @NotNull
  public static List<VirtualFile> getRelativeFilesUnderRoot(@NotNull VirtualFile root, boolean addRoot,
                                                            boolean includeFiles, boolean includeDirectories) {
    List<VirtualFile> result = new ArrayList<>();
    VfsUtilCore.processFilesRecursively(root, file -> {
      // processFilesRecursively visits the root as well. The root goes in only through addRoot,
      // even when it is a file and includeFiles is true.
      if (file.equals(root)) {
        if (addRoot) result.add(file);
      } else if (file.isDirectory() ? includeDirectories : includeFiles) {
        result.add(file);
      }
      return true;
    });
    return result;
  }

  /**
   * @return the "lib" folders right under the given folders
   */
  @NotNull
  public static List<VirtualFile> findLibsSubDirectories(@Nullable VirtualFile[] dirs) {
    List<VirtualFile> result = new ArrayList<>();
    if (dirs == null) return result;
    for (VirtualFile dir : dirs) {
      // A file in dirs is skipped. Only a direct child named "lib" is found, never a deeper one.
      if (!dir.isDirectory()) continue;
      VirtualFile lib = dir.findChild(LIB);
      if (lib != null && lib.isDirectory()) result.add(lib);
    }
    return result;
  }
}
