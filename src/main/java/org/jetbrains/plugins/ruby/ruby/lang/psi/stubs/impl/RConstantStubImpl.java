/*
 * Stub for a Ruby constant that keeps its full FQN, passes the short name to the variable base and
 * computes the nested FQN on demand. getFQN returns the stored name, while getFQNWithNesting runs
 * it through RStubNamespaceElement.getFQNForStub on each call.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RConstantStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RConstantStubImpl extends RVariableStubBase<RConstant> implements RConstantStub {
  @NotNull
  private final FQN myFQN;

  public RConstantStubImpl(StubElement parent, FQN fqn, boolean isDeclaration, @NotNull SymbolicExpression symbolicExpression) {
    // The base stores only the last segment. For A::B::C it gets C, and the full path stays in
    // myFQN.
    super(parent, RubyStubElementTypes.CONSTANT, fqn.getShortName(), isDeclaration, symbolicExpression);
    myFQN = fqn;
  }

  @Override
  @NotNull
  public FQN getFQN() {
    return myFQN;
  }

  @Override
  @NotNull
  public FQN getFQNWithNesting() {
    // Not cached, unlike RBlockCallStubImpl, so each call recomputes the nested name.
    return RStubNamespaceElement.getFQNForStub(this, myFQN);
  }
}
