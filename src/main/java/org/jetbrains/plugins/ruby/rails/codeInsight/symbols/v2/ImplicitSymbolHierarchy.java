/*
 * Describes a tree of implicit module FQNs, each tied to directories. It is built from pairs of an
 * FQN and a path string, and can list an FQN's children and its directories.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

public interface ImplicitSymbolHierarchy {
  @NotNull
  List<FQN> getChildren(@NotNull FQN parent);

  boolean hasFqn(@NotNull FQN fqn);

  @NotNull
  List<PsiElement> getDirectoriesForFqn(@NotNull FQN fqn, @NotNull Project project);

  @NotNull
  static ImplicitSymbolHierarchy create(@NotNull List<Pair<FQN, String>> fqnPathPairs) {
    return new ImplicitSymbolHierarchyImpl(fqnPathPairs);
  }
}
