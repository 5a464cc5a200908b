/*
 * Variable known to a Scope: its name, non-empty-by-contract first declaration, all declarations,
 * type, owning scope element, and set and used flags, where setUsed marks it used. Per its
 * contract, isSame returns false for a null argument.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import java.util.Collection;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface ScopeVariable {
  /**
   * Returns variable name.
   */
  @NotNull
  String getName();

  @NotNull
  Collection<RPsiElement> getDeclarations();

  Type getType();

  RPsiElement getScope();

  @NotNull
  RPsiElement getFirstDeclaration();

  boolean isSet();

  boolean isUsed();

  void setUsed();

  @Contract("null -> false")
  boolean isSame(ScopeVariable variable);
}
