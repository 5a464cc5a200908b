/*
 * Presents a Ruby yield statement as a call so that call-handling code can process it. The command
 * is the yield keyword's token name, the receiver is the enclosing class or module, and the
 * arguments come from an optional expression-list child. Its call type is always unknown, and its
 * type is taken from the shared inference cache.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RYieldStatementImpl extends RPsiElementBaseImpl implements RYieldStatement {

  public RYieldStatementImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRYieldStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public PsiElement getPsiCommand() {
    // Returns the element's first child node itself rather than any text.
    return getFirstChild();
  }

  @Override
  @Nullable
  public String getCommand() {
    // Uses the token type's string form instead of the source text, so every yield element reports
    // the same command.
    return RubyTokenTypes.kYIELD.toString();
  }

  @Override
  public @Nullable
  RPsiElement getReceiver() {
    // Reports the nearest enclosing class or module, as found by RubyPsiUtil, as the receiver.
    return RubyPsiUtil.getContainingRClassOrModule(this);
  }

  @Override
  public boolean isCall() {
    return true;
  }

  @Override
  @NotNull
  public List<RPsiElement> getArguments() {
    final RListOfExpressions args = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
    // With no expression-list child, for example a bare yield, this returns an empty list instead
    // of null.
    return args == null ? Collections.<RPsiElement>emptyList() : args.getElements();
  }

  @Override
  @NotNull
  public RubyCallType<?> getCallType() {
    // A fixed constant: the call type is never resolved for yield.
    return RubyCallType.UNKNOWN;
  }

  @Override
  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }
}
