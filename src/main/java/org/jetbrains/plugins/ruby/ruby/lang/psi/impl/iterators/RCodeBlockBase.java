/*
 * Shared implementation of a code block. Parameters, body and block-local variables are found
 * among the block's children, and the enclosing block call or lambda call is its direct parent.
 * The block lazily owns a Scope and an RControlFlow, kept in volatile fields. getScope publishes
 * one scope under the element's lock, and subtreeChanged clears both fields so the next access
 * rebuilds them from the changed tree.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RControlFlow;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.Scope;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl.ScopeImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlFlow.impl.RControlFlowBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RCodeBlockStub;

/**
 * Base of code blocks ({ |x| ... } and do |x| ... end): parameters, body, the call that the block
 * is given to, and the block's own scope and control flow.
 */
public abstract class RCodeBlockBase extends RStubBasedPsiElementBase<RCodeBlockStub> implements RCodeBlock {
  /**
   * Scope created lazily; it is set once under the lock in getScope and reset to null by
   * subtreeChanged.
   */
  @Nullable private volatile Scope myScope;
  /**
   * Control flow built lazily; it is written without a lock and reset to null by subtreeChanged.
   */
  @Nullable private volatile RControlFlow myControlFlow;

  public RCodeBlockBase(@NotNull final ASTNode node) {
    super(node);
  }

  public RCodeBlockBase(@NotNull final RCodeBlockStub stub, @NotNull final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  @Nullable
  public RBlockArgumentList getBlockArguments() {
    // Null when the block has no parameter list child.
    return PsiTreeUtil.getChildOfType(this, RBlockArgumentList.class);
  }

  @Override
  @Nullable
  public RBodyStatement getBodyStatement() {
    return PsiTreeUtil.getChildOfType(this, RBodyStatement.class);
  }

  @Override
  @NotNull
  public RCompoundStatement getCompoundStatement() {
    // A body statement, when present, supplies the compound statement; otherwise the compound
    // statement is looked up as a direct child. The assert runs only with assertions enabled.
    final RBodyStatement body = getBodyStatement();
    final RCompoundStatement statement = body != null ? body.getCompoundStatement()
                                                      : PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
    assert statement != null : "Code block without body: " + getText();
    return statement;
  }

  @Override
  @Nullable
  public RBlockCall getBlockCall() {
    // Only the direct parent counts, so a block is tied to at most one block call; getLambdaCall
    // makes the same check for a lambda parent.
    final PsiElement parent = getParent();
    return parent instanceof RBlockCall ? (RBlockCall)parent : null;
  }

  @Override
  @Nullable
  public RLambdaCall getLambdaCall() {
    final PsiElement parent = getParent();
    return parent instanceof RLambdaCall ? (RLambdaCall)parent : null;
  }

  @Override
  @Nullable
  public RBlockLocalVariables getBlockLocalVariables() {
    // Block-local variables are searched first inside the parameter list and then as a direct
    // child of the block. The result is null when neither place holds them.
    final RBlockArgumentList arguments = getBlockArguments();
    final RBlockLocalVariables variables = arguments != null ? PsiTreeUtil.getChildOfType(arguments, RBlockLocalVariables.class) : null;
    return variables != null ? variables : PsiTreeUtil.getChildOfType(this, RBlockLocalVariables.class);
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @Override
  @NotNull
  public Scope getScope() {
    // The volatile field is read once, so the fast path takes no lock. A candidate scope is built
    // outside the lock and dropped if another scope was stored first.
    Scope scope = myScope;
    if (scope == null) {
      scope = new ScopeImpl(this);
      // Building the control flow may have made and filled this block's scope through the outer
      // holder's traversal: that one is kept.
      synchronized (this) {
        if (myScope == null) myScope = scope;
        else scope = myScope;
      }
    }
    return scope;
  }

  @Override
  @NotNull
  public RControlFlow getControlFlow() {
    // No lock is taken here, so threads that race may each build a control flow. Each returns its
    // own, and the field keeps the last one written.
    RControlFlow controlFlow = myControlFlow;
    if (controlFlow == null) {
      myControlFlow = controlFlow = new RControlFlowBuilder().buildControlFlow(this);
    }
    return controlFlow;
  }

  /**
   * Called when the tree under the block changes: the scope and control flow are built again.
   */
  public void subtreeChanged() {
    myScope = null;
    myControlFlow = null;
  }
}
