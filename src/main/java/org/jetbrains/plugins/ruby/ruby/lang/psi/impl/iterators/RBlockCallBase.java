/*
 * Shared implementation of a call with an attached block, whose call and code block are found as
 * direct children by type. Command, call type and both FQNs are read from the green stub while one
 * exists, and otherwise come from the call child. Arguments, command element and receiver are
 * always taken from the call child, so they need the tree even when a stub is present. A block
 * call counts as a namespace exactly when its call type carries a scope context, and getFQN then
 * names that context.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RNamespace;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtilBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RStubBasedPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeWithScopeContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Base of the calls with a block (do ... end and { ... }). The command, call type and namespace
 * come from the stub when there is one, else from the call.
 */
public abstract class RBlockCallBase extends RStubBasedPsiElementBase<RBlockCallStub> implements RBlockCall {
  public RBlockCallBase(@NotNull final ASTNode node) {
    super(node);
  }

  public RBlockCallBase(@NotNull final RBlockCallStub stub, @NotNull final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // The Ruby visitor gets the block call through its own visit method; any other visitor falls
    // back to the generic element dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBlockCall(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public RPossibleCall getCall() {
    // getChildOfType returns the first direct child of the type, so a call nested deeper in the
    // tree is never picked. The assert runs only with assertions enabled and reports the element
    // text when there is no call child.
    final RPossibleCall call = PsiTreeUtil.getChildOfType(this, RPossibleCall.class);
    assert call != null : "Block call without call: " + getText();
    return call;
  }

  @Override
  @NotNull
  public RCodeBlock getBlock() {
    final RCodeBlock block = PsiTreeUtil.getChildOfType(this, RCodeBlock.class);
    assert block != null : "Block call without block: " + getText();
    return block;
  }

  @Override
  @NotNull
  public String getCommand() {
    // Stub path: the stored command name is returned as is. Tree path: a null command of the call
    // child becomes an empty string.
    final RBlockCallStub stub = getGreenStub();
    if (stub != null) {
      return stub.getCommandName();
    }
    final String command = getCall().getCommand();
    return command != null ? command : "";
  }

  @Override
  @NotNull
  public RubyCallType<?> getCallType() {
    final RBlockCallStub stub = getGreenStub();
    // Same source choice as getCommand: the stub's call data when a stub is present, else the call
    // child's own call type.
    return stub != null ? stub.getCallData().getCallType() : getCall().getCallType();
  }

  @Override
  @NotNull
  public List<RPsiElement> getArguments() {
    // Unlike the command and the call type, arguments are never read from the stub, so this always
    // goes through the call child.
    return getCall().getArguments();
  }

  @Override
  @Nullable
  public PsiElement getPsiCommand() {
    return getCall().getPsiCommand();
  }

  @Override
  @Nullable
  public RPsiElement getReceiver() {
    return getCall().getReceiver();
  }

  /**
   * A block is only given to a method call.
   */
  @Override
  public boolean isCall() {
    return true;
  }

  /**
   * The block opens a namespace when its call type gives it a scope context (class_eval, ...).
   */
  @Override
  public boolean isValidNamespace() {
    // Built on getCallType, so it also answers from the stub when one is present.
    return getCallType() instanceof RubyCallTypeWithScopeContext;
  }

  /**
   * The scope context that the call type gives the block; FQN.INVALID when it gives none.
   */
  @Override
  @NotNull
  public FQN getFQN() {
    // The stub returns the FQN it stored. Without a stub, the FQN is computed from the call type
    // and is FQN.INVALID when that type gives no scope context, which is also when
    // isValidNamespace is false.
    final RBlockCallStub stub = getGreenStub();
    if (stub != null) {
      return stub.getFQN();
    }
    final RubyCallType<?> callType = getCallType();
    return callType instanceof RubyCallTypeWithScopeContext
           ? ((RubyCallTypeWithScopeContext)callType).getScopeContext(getCall()) : FQN.INVALID;
  }

  @Override
  @NotNull
  public FQN getFQNWithNesting() {
    final RBlockCallStub stub = getGreenStub();
    if (stub != null) {
      return stub.getFQNWithNesting();
    }
    // The enclosing namespace's nesting FQN comes first and this block's own FQN follows it. With
    // no enclosing namespace, the own FQN is returned alone.
    final RNamespace parent = RubyPsiUtilBase.getParentNamespace(this);
    return parent != null ? FQN.Builder.concat(parent.getFQNWithNesting(), getFQN()) : getFQN();
  }

  /**
   * Shown as its call without the block: test "adds two items".
   */
  @Override
  protected String getPresentableText() {
    // The call child holds no block text, because the block is a separate sibling child of this
    // element.
    return getCall().getText();
  }

  @Override
  @NotNull
  public RType getType() {
    // Type inference for this element is left to TypeInferenceContext.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
