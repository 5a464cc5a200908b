package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.NamedStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Stub of a variable (constant, global, instance or class variable): whether the occurrence
 * declares it, and the expression assigned to it.
 */
public interface RVariableStub<T extends RPsiElement & PsiNamedElement> extends NamedStub<T>, RStubElement<T> {
  /**
   * Same meaning as RVariable#isDeclaration, kept so it can be answered without PSI.
   */
  boolean isDeclaration();

  /**
   * Never null by contract, so callers need no null check.
   */
  @NotNull
  SymbolicExpression getAssignedSymbolicExpression();

  /**
   * Never null by contract.
   */
  @NotNull
  FQN getFQNWithNesting();
}
