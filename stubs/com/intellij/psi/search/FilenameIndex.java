// Stand-in for the host platform's com.intellij.psi.search.FilenameIndex.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Files by name, found by walking the project's folder (folders whose names start with a dot aside). */
public final class FilenameIndex {
  private FilenameIndex() {
  }

  /** Every file under the project's folder. */
  static List<VirtualFile> projectFiles(Project project) {
    List<VirtualFile> result = new ArrayList<>();
    String basePath = project == null ? null : project.getBasePath();
    VirtualFile root = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    if (root != null) collect(root, result);
    return result;
  }

  private static void collect(VirtualFile dir, List<VirtualFile> result) {
    for (VirtualFile child : dir.getChildren()) {
      if (child.getName().startsWith(".")) continue;
      if (child.isDirectory()) collect(child, result);
      else result.add(child);
    }
  }

  public static Collection<VirtualFile> getVirtualFilesByName(Project project, String name, boolean caseSensitively, GlobalSearchScope scope) {
    List<VirtualFile> result = new ArrayList<>();
    for (VirtualFile file : projectFiles(project)) {
      boolean matches = caseSensitively ? file.getName().equals(name) : file.getName().equalsIgnoreCase(name);
      if (matches && (scope == null || scope.contains(file))) result.add(file);
    }
    return result;
  }

  public static Collection<VirtualFile> getVirtualFilesByName(Project project, String name, GlobalSearchScope scope) {
    return getVirtualFilesByName(project, name, true, scope);
  }

  public static PsiFile[] getFilesByName(Project project, String name, GlobalSearchScope scope) {
    List<PsiFile> result = new ArrayList<>();
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile file : getVirtualFilesByName(project, name, true, scope)) {
      PsiFile psiFile = manager.findFile(file);
      if (psiFile != null) result.add(psiFile);
    }
    return result.toArray(PsiFile.EMPTY_ARRAY);
  }
}
