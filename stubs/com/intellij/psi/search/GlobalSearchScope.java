// Stand-in for the host platform's com.intellij.psi.search.GlobalSearchScope.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/** A set of files to search, told by a test on each file. */
public abstract class GlobalSearchScope extends SearchScope {
  public static final GlobalSearchScope EMPTY_SCOPE = new Filter(null, "Empty", f -> false, false);

  private final Project myProject;

  protected GlobalSearchScope(Project project) {
    myProject = project;
  }

  protected GlobalSearchScope() {
    this(null);
  }

  public Project getProject() {
    return myProject;
  }

  @Override
  public abstract boolean contains(VirtualFile file);

  public boolean isSearchInModuleContent(Module module) {
    return true;
  }

  public boolean isSearchInLibraries() {
    return true;
  }

  public int compare(VirtualFile file1, VirtualFile file2) {
    return 0;
  }

  @Override
  public SearchScope intersectWith(SearchScope scope) {
    if (scope instanceof GlobalSearchScope other) return intersectWith(other);
    return scope.intersectWith(this);
  }

  public GlobalSearchScope intersectWith(GlobalSearchScope scope) {
    return new Filter(myProject, getDisplayName() + " and " + scope.getDisplayName(),
                      f -> contains(f) && scope.contains(f), isSearchInLibraries() && scope.isSearchInLibraries());
  }

  @Override
  public SearchScope union(SearchScope scope) {
    if (scope instanceof GlobalSearchScope other) return uniteWith(other);
    return this;
  }

  public GlobalSearchScope uniteWith(GlobalSearchScope scope) {
    return new Filter(myProject, getDisplayName() + " or " + scope.getDisplayName(),
                      f -> contains(f) || scope.contains(f), isSearchInLibraries() || scope.isSearchInLibraries());
  }

  public static GlobalSearchScope allScope(Project project) {
    return new Filter(project, "All Places", f -> true, true);
  }

  /** The files under the project's folder. */
  public static GlobalSearchScope projectScope(Project project) {
    return new Filter(project, "Project Files", f -> isUnder(f, project.getBasePath()), false);
  }

  public static GlobalSearchScope notScope(GlobalSearchScope scope) {
    return new Filter(scope.getProject(), "Not " + scope.getDisplayName(), f -> !scope.contains(f), true);
  }

  public static GlobalSearchScope fileScope(PsiFile psiFile) {
    VirtualFile file = psiFile.getVirtualFile();
    return new Filter(psiFile.getProject(), psiFile.getName(), f -> f.equals(file), true);
  }

  public static GlobalSearchScope fileScope(Project project, VirtualFile file) {
    return new Filter(project, file == null ? "" : file.getName(), f -> f.equals(file), true);
  }

  public static GlobalSearchScope filesScope(Project project, Collection<? extends VirtualFile> files) {
    Set<VirtualFile> set = new HashSet<>(files);
    return new Filter(project, "Files", set::contains, true);
  }

  /** A module's files and whatever it uses: with one project folder, the project and its libraries. */
  public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(Module module, boolean includeTests) {
    return allScope(module.getProject());
  }

  public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(Module module) {
    return moduleWithDependenciesAndLibrariesScope(module, true);
  }

  public static GlobalSearchScope moduleScope(Module module) {
    return projectScope(module.getProject());
  }

  public static GlobalSearchScope moduleWithLibrariesScope(Module module) {
    return allScope(module.getProject());
  }

  public static GlobalSearchScope moduleWithDependenciesScope(Module module) {
    return projectScope(module.getProject());
  }

  static boolean isUnder(VirtualFile file, String folder) {
    if (file == null || folder == null) return false;
    String path = file.getPath();
    String base = folder.replace(File.separatorChar, '/');
    return path.equals(base) || path.startsWith(base.endsWith("/") ? base : base + "/");
  }

  public boolean accept(VirtualFile file) {
    return contains(file);
  }

  /** A filter of the files in this scope that the other filter also accepts. */
  public com.intellij.openapi.vfs.VirtualFileFilter and(com.intellij.openapi.vfs.VirtualFileFilter other) {
    return file -> contains(file) && other.accept(file);
  }

  public boolean contains(PsiElement element) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    return virtualFile == null || contains(virtualFile);
  }

  /** A scope told by a test. */
  static class Filter extends GlobalSearchScope {
    private final String myName;
    private final Predicate<VirtualFile> myTest;
    private final boolean myLibraries;

    Filter(Project project, String name, Predicate<VirtualFile> test, boolean libraries) {
      super(project);
      myName = name;
      myTest = test;
      myLibraries = libraries;
    }

    @Override
    public boolean contains(VirtualFile file) {
      return myTest.test(file);
    }

    @Override
    public boolean isSearchInLibraries() {
      return myLibraries;
    }

    @Override
    public String getDisplayName() {
      return myName;
    }
  }
}
