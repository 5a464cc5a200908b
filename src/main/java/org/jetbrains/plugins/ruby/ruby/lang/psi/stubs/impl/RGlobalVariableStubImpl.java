/*
 * Holds the stub data for a Ruby global variable so it can be indexed without parsing. The base
 * class keeps the name, declaration flag and assigned symbolic expression, and this class adds a
 * type value and a help string. Its FQN is built from the name alone, with no enclosing
 * namespaces.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RGlobalVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

public class RGlobalVariableStubImpl extends RVariableStubBase<RGlobalVariable> implements RGlobalVariableStub {
  private final RGlobalVariable.Type myType;
  private final String      myHelp;

  public RGlobalVariableStubImpl(
          StubElement parent,
          StringRef name, String help, RGlobalVariable.Type type,
          boolean isDeclaration,
          @NotNull SymbolicExpression symbolicExpression) {
    super(parent, RubyStubElementTypes.GLOBAL, name, isDeclaration, symbolicExpression);
    myType = type;
    myHelp = help;
  }

  @Override
  public RGlobalVariable.Type getType() {
    return myType;
  }

  @Override
  public String getHelp() {
    return myHelp;
  }

  @Override
  public @NotNull FQN getFQNWithNesting() {
    String name = getName();
    // Unlike the base class, nesting is not consulted: a global's FQN comes from its name string
    // only. A null name gives FQN.INVALID.
    return name != null ? FQN.Builder.fromString(name) : FQN.INVALID;
  }
}
