// Stand-in for the host platform's com.intellij.openapi.module.ModuleUtilCore.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import standin.Host;

import java.lang.reflect.Method;

public class ModuleUtilCore {
  public static final Key<Module> KEY_MODULE = new Key<>("Module");

  /** The module whose content holds the file, or null. */
  public static Module findModuleForFile(VirtualFile file, Project project) {
    if (file == null || project == null || project.isDisposed()) return null;
    return ProjectFileIndex.getInstance(project).getModuleForFile(file);
  }

  public static Module findModuleForFile(Object psiFile) {
    Module module = psiFile instanceof com.intellij.openapi.util.UserDataHolder ? KEY_MODULE.get((com.intellij.openapi.util.UserDataHolder)psiFile) : null;
    if (module != null) return module;
    VirtualFile file = virtualFile(psiFile);
    Project project = project(psiFile);
    return file != null ? findModuleForFile(file, project) : null;
  }

  /**
   * The module whose content holds the element's file. An element with no file on disk (one built in memory)
   * belongs to the project's module.
   */
  public static Module findModuleForPsiElement(PsiElement element) {
    if (element == null) return null;
    Project project = project(element);
    if (project == null) return null;
    VirtualFile file = virtualFile(element);
    if (file != null) return findModuleForFile(file, project);
    Module[] modules = ModuleManager.getInstance(project).getModules();
    return modules.length == 1 ? modules[0] : null;
  }

  public static Module findModuleForPsiElement(Object element) {
    return element instanceof PsiElement ? findModuleForPsiElement((PsiElement)element) : findModuleForFile(element);
  }

  public static boolean projectContainsFile(Project project, VirtualFile file, boolean isLibraryElement) {
    ProjectFileIndex index = ProjectFileIndex.getInstance(project);
    return isLibraryElement ? index.isInLibrary(file) : index.isInContent(file);
  }

  public static boolean isModuleDisposed(PsiElement element) {
    Module module = findModuleForPsiElement(element);
    return module == null || module.isDisposed();
  }

  /** The element's project, asked of it by name: elements and files answer getProject. */
  private static Project project(Object psi) {
    Object project = call(psi, "getProject");
    if (project instanceof Project) return (Project)project;
    try {
      return Host.get().project;
    }
    catch (IllegalStateException e) {
      return null;
    }
  }

  /** The element's file on disk: its own (a directory or file answers getVirtualFile), else its containing file's. */
  private static VirtualFile virtualFile(Object psi) {
    Object file = call(psi, "getVirtualFile");
    if (file instanceof VirtualFile) return (VirtualFile)file;
    Object containing = call(psi, "getContainingFile");
    if (containing == null || containing == psi) return null;
    Object original = call(containing, "getOriginalFile");
    file = call(original != null ? original : containing, "getVirtualFile");
    return file instanceof VirtualFile ? (VirtualFile)file : null;
  }

  private static Object call(Object target, String method) {
    if (target == null) return null;
    try {
      Method m = target.getClass().getMethod(method);
      return m.invoke(target);
    }
    catch (ReflectiveOperationException | RuntimeException e) {
      return null;
    }
  }
}
