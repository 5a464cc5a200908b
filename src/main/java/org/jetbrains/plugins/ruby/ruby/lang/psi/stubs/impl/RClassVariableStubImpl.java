/*
 * Stub for a class variable (@@name) that reuses the variable stub base but moves its nested FQN
 * onto the owner's singleton class. The name, declaration flag and symbolic expression go to
 * RVariableStubBase.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RClassVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

public class RClassVariableStubImpl extends RVariableStubBase<RClassVariable> implements RClassVariableStub {
  public RClassVariableStubImpl(StubElement parent, StringRef name, boolean isDeclaration, @NotNull SymbolicExpression symbolicExpression) {
    super(parent, RubyStubElementTypes.CLASS_VARIABLE, name, isDeclaration, symbolicExpression);
  }

  @Override
  @NotNull
  public FQN getFQNWithNesting() {
    FQN baseFQN = super.getFQNWithNesting();
    // A base FQN that is already singleton is kept. Otherwise, for a base of A plus @@x, the
    // caller part A becomes A's singleton class FQN and @@x is appended to it.
    FQN fqn = RObjectClass.isSingletonFQN(baseFQN) ? baseFQN :
      FQN.Builder.concat(RObjectClass.makeSingletonClassFQN(baseFQN.getCallerFQN()), baseFQN.getShortName());

    return fqn;
  }
}
