package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

/**
 * A bare identifier: a local variable, a parameter, or a call of a method without receiver and
 * arguments.
 */
public interface RIdentifier extends RPossibleCall, PsiNamedElement {
  /**
   * The local variable of the scope that the identifier names, or null if it names none.
   */
  @Nullable
  ScopeVariable getScopeVariable();

  /**
   * True when the identifier names a local variable rather than calling a method.
   */
  boolean isLocalVariable();

  boolean isParameter();

  boolean isParameterDeclaration();

  boolean isMethodParameterDeclaration();

  boolean isBlockParameterDeclaration();

  boolean isLambdaParameterDeclaration();

  boolean isRescueParameterDeclaration();

  boolean isBlockCallLocalDeclaration();

  boolean isForLoopVariable();
}
