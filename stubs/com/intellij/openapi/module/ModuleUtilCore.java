// Stand-in for the host platform's com.intellij.openapi.module.ModuleUtilCore.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;

public class ModuleUtilCore {
  public static final Key<Module> KEY_MODULE = new Key<>("Module");

  /** The module whose content holds the file, or null. */
  public static Module findModuleForFile(VirtualFile file, Project project) {
    if (file == null || project == null || project.isDisposed()) return null;
    return ProjectFileIndex.getInstance(project).getModuleForFile(file);
  }

  public static Module findModuleForFile(PsiFile psiFile) {
    if (psiFile == null) return null;
    Module module = KEY_MODULE.get(psiFile);
    if (module != null) return module;
    VirtualFile file = virtualFile(psiFile);
    return file != null ? findModuleForFile(file, psiFile.getProject()) : null;
  }

  /**
   * The module whose content holds the element's file. An element with no file on disk (one built in memory)
   * belongs to the project's module when the project has one module.
   */
  public static Module findModuleForPsiElement(PsiElement element) {
    if (element == null) return null;
    Project project = element.getProject();
    if (project == null || project.isDisposed()) return null;
    VirtualFile file = virtualFile(element);
    if (file != null) return findModuleForFile(file, project);
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length == 1 ? modules[0] : null;
  }

  /** The element's file on disk: a directory's or file's own, else its containing file's (the original of a copy). */
  private static VirtualFile virtualFile(PsiElement element) {
    if (element instanceof PsiFileSystemItem) {
      VirtualFile file = ((PsiFileSystemItem)element).getVirtualFile();
      if (file != null) return file;
    }
    PsiFile containing = element instanceof PsiFile ? (PsiFile)element : element.getContainingFile();
    if (containing == null) return null;
    PsiFile original = containing.getOriginalFile();
    VirtualFile file = original != null ? original.getVirtualFile() : null;
    return file != null ? file : containing.getVirtualFile();
  }
}
