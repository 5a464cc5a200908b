/*
 * Indexes implicit Ruby modules from (name, directory path) pairs, so that each module's children
 * and directories can be looked up by its full name. The constructor does all the work: it files
 * each path under its module's name and links every prefix of the name to the next longer one. The
 * lookup methods then only read the two maps and never change them. Both maps are LinkedHashMaps,
 * so children and paths come back in the order the pairs were given.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

/**
 * Keeps, for each implicit module, its child modules and the directories that stand for it.
 */
class ImplicitSymbolHierarchyImpl implements ImplicitSymbolHierarchy {
  /**
   * Keyed by the parent's name joined with "::"; top-level modules are filed under the empty
   * string.
   */
  private final Map<String, List<FQN>> myChildren = new LinkedHashMap<>();
  /**
   * Directory paths given for each module, without duplicates; a module only implied as a prefix
   * gets no entry here.
   */
  private final Map<String, List<String>> myPaths = new LinkedHashMap<>();

  ImplicitSymbolHierarchyImpl(@NotNull List<Pair<FQN, String>> fqnPathPairs) {
    for (Pair<FQN, String> pair : fqnPathPairs) {
      FQN fqn = pair.getFirst();
      String key = fqn.getFullPath();
      List<String> paths = myPaths.computeIfAbsent(key, k -> new ArrayList<>());
      if (!paths.contains(pair.getSecond())) paths.add(pair.getSecond());
      List<String> names = fqn.asList();
      // every prefix of the name is a module too: Admin::Reports lies under Admin
      for (int i = 1; i <= names.size(); i++) {
        // For Admin::Reports, i = 1 gives parent "" and child Admin, and i = 2 gives parent
        // "Admin" and child Admin::Reports.
        String parent = String.join("::", names.subList(0, i - 1));
        FQN child = FQN.of(String.join("::", names.subList(0, i)));
        List<FQN> children = myChildren.computeIfAbsent(parent, k -> new ArrayList<>());
        // Compares full paths rather than FQN objects, so a module named by several pairs is still
        // listed once.
        if (children.stream().noneMatch(c -> c.getFullPath().equals(child.getFullPath()))) {
          children.add(child);
        }
      }
    }
  }

  @NotNull
  @Override
  public List<FQN> getChildren(@NotNull FQN parent) {
    List<FQN> children = myChildren.get(parent.getFullPath());
    return children != null ? Collections.unmodifiableList(children) : Collections.emptyList();
  }

  @Override
  public boolean hasFqn(@NotNull FQN fqn) {
    // True for a module given with a path, and for a prefix that has children; a prefix such as
    // Admin has no path entry.
    return myPaths.containsKey(fqn.getFullPath()) || myChildren.containsKey(fqn.getFullPath());
  }

  @NotNull
  @Override
  public List<PsiElement> getDirectoriesForFqn(@NotNull FQN fqn, @NotNull Project project) {
    List<String> paths = myPaths.get(fqn.getFullPath());
    if (paths == null) return Collections.emptyList();
    List<PsiElement> result = new ArrayList<>();
    for (String path : paths) {
      // Paths that no longer exist or are no longer valid are skipped, so the result may be
      // shorter than the stored list.
      VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(path);
      if (dir == null || !dir.isValid()) continue;
      PsiDirectory psiDir = PsiManager.getInstance(project).findDirectory(dir);
      if (psiDir != null) result.add(psiDir);
    }
    return result;
  }
}
