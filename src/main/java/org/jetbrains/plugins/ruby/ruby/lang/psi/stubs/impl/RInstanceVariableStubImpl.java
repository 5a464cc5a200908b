/*
 * Holds an instance variable's stub data: the name, declaration flag and assigned expression from
 * the base class, plus a type taken from YARD documentation. Its FQN is found by walking up the
 * parent stubs. The first valid namespace yields that namespace's singleton class, and the first
 * method stub yields the caller of the method's FQN. Reaching the file stub or a null parent
 * yields FQN.INVALID, and the variable name is appended to the owner found.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.PsiFileStub;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RInstanceVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RMethodStubBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RInstanceVariableStubImpl extends RVariableStubBase<RInstanceVariable> implements RInstanceVariableStub {
  /**
   * Returned as given by getYardType and declared non-null.
   */
  @NotNull SerializableType myYardType;

  public RInstanceVariableStubImpl(StubElement parent,
                                   StringRef name,
                                   boolean isDeclaration,
                                   @NotNull SymbolicExpression symbolicExpression,
                                   @NotNull SerializableType yardType) {
    super(parent, RubyStubElementTypes.INSTANCE_VARIABLE, name, isDeclaration, symbolicExpression);
    myYardType = yardType;
  }

  @Override
  public @NotNull FQN getFQNWithNesting() {
    if (getName() == null) {
      return FQN.INVALID;
    }
    else {
      // For example, @x inside a method stub becomes the caller of that method's FQN concatenated
      // with "@x".
      return FQN.Builder.concat(getParentFQN(this), getName());
    }
  }

  // Instance variables in a namespace body belong to its singleton class; inside a method, to the method's caller.
  private static @NotNull FQN getParentFQN(@NotNull StubElement stub) {
    StubElement parent = stub.getParentStub();
    // The file stub is the root, so the recursion ends here. No owner above this point means
    // FQN.INVALID.
    if (parent != null && !(parent instanceof PsiFileStub)) {
      // A namespace that is not valid does not count as an owner, so the chain falls through to
      // the method check and then to recursion.
      if (parent instanceof RStubNamespaceElement && ((RStubNamespaceElement)parent).isValidNamespace()) {
        return RObjectClass.makeSingletonClassFQN(((RStubNamespaceElement)parent).getFQNWithNesting());
      }
      else if (parent instanceof RMethodStubBase) {
        return ((RMethodStubBase)parent).getFQNWithNesting().getCallerFQN();
      }
      else {
        // Any other stub kind is skipped by recursing on its parent, so the nearest qualifying
        // ancestor decides the owner.
        return getParentFQN(parent);
      }
    }
    else {
      return FQN.INVALID;
    }
  }

  @Override
  public @NotNull SerializableType getYardType() {
    return myYardType;
  }
}
