/*
 * Base for stub-backed variable elements that answers declaration questions from the green stub
 * when one is present and from the PSI tree otherwise. getAssignedSymbolicExpression builds on
 * isDeclaration, so only declaring occurrences yield an assigned symbolic expression.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.psi.stubs.IStubElementType;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.SummaryUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RVariable;

/**
 * @param <T> Stub to resolve variable assignments from the stub
 */
public abstract class RVariableBase<T extends RVariableStub> extends RStubBasedPsiElementBase<T> implements RVariable {
  public RVariableBase(T stub, IStubElementType elementType) {
    super(stub, elementType);
  }

  public RVariableBase(ASTNode node) {
    super(node);
  }

  /**
   * The result is null for a non-declaring occurrence. With a stub, the value stored in the stub
   * is returned. Without one, SummaryUtil computes it from the element itself.
   */
  public @Nullable SymbolicExpression getAssignedSymbolicExpression() {
    if (!isDeclaration()) {
      return null;
    }
    var stub = this.getGreenStub();
    if (stub == null) {
      return SummaryUtil.getSymbolicExpression(this);
    }
    return stub.getAssignedSymbolicExpression();
  }

  @Override
  public final boolean isDeclaration() {
    // The stub flag and RubyPsiUtil.isDeclarationImpl must agree, since callers may meet the same
    // element with or without a stub.
    final T stub = getGreenStub();
    if (stub != null) {
      return stub.isDeclaration();
    }
    return RubyPsiUtil.isDeclarationImpl(this);
  }
}
