/*
 * Lookup contract for the variables a scope holder knows about. Declared ScopeVariables and
 * implicit local identifiers can be queried at a PSI element, and declared ones also at a
 * control-flow instruction. Whole-scope maps are keyed by variable name.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import com.intellij.codeInsight.controlflow.Instruction;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public interface Scope {
  @NotNull
  Collection<ScopeVariable> getDeclaredVariables(@NotNull PsiElement element);

  @Nullable
  ScopeVariable getDeclaredVariable(@NotNull PsiElement element, @NotNull String name);

  /**
   * Instruction-based lookup, for callers that walk the control flow rather than the PSI tree.
   */
  @Nullable
  ScopeVariable getDeclaredVariable(@NotNull Instruction instruction,
                                    @NotNull String name);

  List<RIdentifier> getImplicitLocalVariables(@NotNull PsiElement element);

  @Nullable
  RIdentifier getImplicitLocalVariable(@NotNull PsiElement element, @NotNull String name);

  /**
   * Map keyed by name, covering the whole scope regardless of position.
   */
  Map<String, ScopeVariable> getAllDeclaredVariables();

  Map<String, ScopeVariable> getOuterScopeVariables();
}
