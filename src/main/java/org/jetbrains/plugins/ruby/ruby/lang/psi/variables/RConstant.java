package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RConstantHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RConstantStub;

/**
 * A constant (Foo): a reference to a class, a module or a constant, or a constant's declaration.
 */
public interface RConstant extends RVariable, RPossibleCall, StubBasedPsiElement<RConstantStub> {
  /**
   * The constant's name as a path of the enclosing namespaces that it is declared in.
   */
  @NotNull
  FQN getFQN();

  /**
   * The class, module or file that the constant is declared in.
   */
  @Nullable
  RConstantHolder getHolder();

  /**
   * Redeclared here to mark the type not null for constants.
   */
  @Override
  @NotNull
  RType getType();

  /**
   * True if the constant refers to a constant rather than to a class or module.
   */
  boolean doesReferenceToConstant();
}
