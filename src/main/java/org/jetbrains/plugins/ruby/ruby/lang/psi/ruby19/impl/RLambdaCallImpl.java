/*
 * Implements the lambda call node. The receiver is found by locating the first tCALL delimiter
 * token among the children, then accepting the first RPsiElement child only if it lies before that
 * token. Arguments come from the first RListOfExpressions child, and an empty list bound to this
 * node is the fallback. The type comes from the type inference cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.REmptyListOfExpressionsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RLambdaCallImpl extends RPsiElementBaseImpl implements RLambdaCall {
  public RLambdaCallImpl(@NotNull ASTNode astNode) {
    super(astNode);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRLambdaCall(this);
    } else super.accept(visitor);
  }

  public PsiElement getPsiCommand() {
    //TODO: implement me
    return null;
  }

  public String getCommand() {
    //TODO: implement me
    return null;
  }

  @Nullable
  public RPsiElement getReceiver() {
    final PsiElement delimiter = getDelimiter();
    // Without a delimiter token the node has no receiver at all.
    if (delimiter == null) return null;
    // the receiver is the first child preceding the call delimiter
    RPsiElement receiver = RubyPsiUtil.getChildByFilter(this, RPsiElement.class, 0);
    // If the first element lies after the delimiter, it is not a receiver, so null is returned
    // instead of a later child.
    return receiver != null && RubyPsiUtil.isBefore(receiver, delimiter) ? receiver : null;
  }

  @Nullable
  public PsiElement getDelimiter() {
    // With assertions enabled, calling this on an invalid element fails with a message that
    // includes the element's text.
    assert isValid() : "Lambda call is not valid " + getText();
    return RubyPsiUtil.getChildByFilter(this, TokenBNF.tCALL, 0);
  }

  public boolean isCall() {
    //TODO: implement me
    return true;
  }

  /**
   * This returns the same elements as getCallArguments, so it is empty rather than null when no
   * argument list exists.
   */
  @NotNull
  public List<RPsiElement> getArguments() {
    //TODO: implement means to recognize type of call
    return getCallArguments().getElements();
  }

  @NotNull
  public RubyCallType<?> getCallType() {
    //TODO: implement me
    return RubyCallType.UNKNOWN;
  }

  /**
   * The type is reused from the cache for this node if present, and computed otherwise.
   */
  @NotNull
  public RType getType() {
    //TOOD: get lambda call type
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
  
  @NotNull
  public RListOfExpressions getCallArguments() {
    RListOfExpressions list = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
    // The empty fallback keeps the non-null contract, so callers can iterate without a null check.
    return list != null ? list : new REmptyListOfExpressionsImpl(this);
  }
}
