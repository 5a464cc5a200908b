/*
 * PSI element for a splat argument, built only from a parse tree node. It adds visitor dispatch
 * and access to the expression being spread.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArrayToArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * A splat argument: foo(*array).
 */
public class RArrayToArgumentsImpl extends RPsiElementBaseImpl implements RArrayToArguments {
  public RArrayToArgumentsImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby visitors get visitRArrayToArguments; any other visitor falls back to the generic
    // element dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRArrayToArguments(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RPsiElement getArray() {
    // The first direct child that is an RPsiElement is taken as the spread expression; the result
    // is null when there is no such child.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }
}
