package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

/**
 * A super without arguments, which passes the method's own: a pseudo constant that is a call, also the call that a
 * block is given to ("super do ... end", "super { ... }").
 */
public class RBareSuperImpl extends RPseudoConstantImpl implements RPossibleCall {
  public RBareSuperImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public PsiElement getPsiCommand() {
    // A bare super is its own command, so the call and its command are one element.
    return this;
  }

  @Override
  @Nullable
  public RPsiElement getReceiver() {
    // No receiver is written, so none is returned.
    return null;
  }

  @Override
  public boolean isCall() {
    return true;
  }

  @Override
  @NotNull
  public List<RPsiElement> getArguments() {
    // The arguments passed are the enclosing method's own and are not written, so the list is
    // always empty.
    return Collections.emptyList();
  }

  @Override
  @NotNull
  public RubyCallType<?> getCallType() {
    // No registered call type is looked up for super; it is always UNKNOWN.
    return RubyCallType.UNKNOWN;
  }
}
