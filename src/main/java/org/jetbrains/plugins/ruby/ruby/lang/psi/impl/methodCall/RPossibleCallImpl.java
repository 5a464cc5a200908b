/*
 * Shared base for call elements that finds a call's command and argument list among its children
 * and derives the rest from them. computeCallType classifies the command through the call type
 * registry. That type then creates references for the arguments and drives subclass behavior.
 * getCommand prefers stub data when the stub's call type is known, and type inference is delegated
 * to the inference context's cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.REmptyListOfExpressionsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPossibleCallElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public abstract class RPossibleCallImpl<StubType extends RPossibleCallStub<? extends RCall>>
  extends RPossibleCallElementBase<StubType>
        implements RPsiElement, RCall, StubBasedPsiElement<StubType> {

  public RPossibleCallImpl(final StubType stub, final IStubElementType nodeType) {
    super(stub, nodeType);
  }

  public RPossibleCallImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  protected RubyCallType<?> computeCallType() {
    final PsiElement commandElement = getPsiCommand();
    RubyCallType<?> type;
    if (commandElement instanceof RReference) {
      final RReference reference = (RReference) commandElement;

      final String command = reference.getCommand();
      // A reference without a command name cannot be looked up in the registry, so it is
      // classified as unknown immediately.
      if (command == null) {
        return RubyCallType.UNKNOWN;
      }

      type = RubyCallTypeRegistry.getInstance().getCallType(command, this);
    } else {
      // Non-reference commands, such as the bare super keyword token returned by getPsiCommand,
      // are classified by their raw source text.
      type = RubyCallTypeRegistry.getInstance().getCallType(commandElement.getText(), this);
    }

    // Array indexing elements keep the registry's type only if that type allows array indexing;
    // otherwise they become UNKNOWN.
    final RubyCallType resultType = this instanceof RArrayIndexing && !type.canBeArrayIndexing() ? RubyCallTypes.UNKNOWN : type;
    return resultType;
  }

  @NotNull
  public PsiElement getPsiCommand() {
    // The first direct child that is an RPsiElement is treated as the command.
    final RPsiElement command = PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    if (command == null ) {
      // a bare 'super' call has only the keyword token as its command
      final PsiElement cmd = getFirstChild();
      if (cmd != null && cmd.getNode().getElementType() == RubyTokenTypes.kSUPER) {
        return cmd;
      }

      // Any other call without an RPsiElement child throws here rather than breaking the @NotNull
      // contract by returning null.
      throw new IllegalStateException(String.format("Cannot find command in call '%s'", getText()));
    }
    return command;
  }

  @NotNull
  public PsiReference[] getReferences() {
    final RubyCallType<?> callType = getCallType();

    final List<RPsiElement> arguments = getCallArguments().getElements();
    // Each call type decides which arguments yield references, so the resulting array may be
    // empty.
    final Collection<? extends PsiReference> references = callType.createReferences(this, arguments);
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }

  @NotNull
  public RListOfExpressions getCallArguments() {
    RListOfExpressions arguments = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
    // A call with no argument list gets an empty list bound to this element, so callers never have
    // to handle null.
    return arguments != null ? arguments : new REmptyListOfExpressionsImpl(this);
  }

  @NotNull
  public String getCommand() {
    final StubType callStub = getStub();

    // the stub's command is only used when its call type is known
    if (callStub != null && callStub.getCallData().getCallType() != RubyCallType.UNKNOWN) {
      // Reading the command from the stub avoids the syntax tree. Without a stub, or when the
      // stub's type is UNKNOWN, the text of the PSI command is used instead.
      return callStub.getCommand();
    }

    return getPsiCommand().getText();
  }

  public boolean isCall() {
    return true;
  }

  @NotNull
  public List<RPsiElement> getArguments() {
    final List elements = getCallArguments().getElements();
    // This is the same list that getCallArguments().getElements() returns, passed through a raw
    // type to match the declared element type.
    return (List<RPsiElement>) elements;
  }

  @NotNull
  @Override
  public RType getType() {
    // Computation and caching both happen in the inference context, so repeated calls on an
    // unchanged element can reuse the earlier result.
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

}
