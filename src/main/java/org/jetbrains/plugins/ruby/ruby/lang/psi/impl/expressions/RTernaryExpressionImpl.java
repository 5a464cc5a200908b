/*
 * Node for condition ? true_value : false_value. Both branches are found by listing the
 * RPsiElement children, dropping the condition and picking by position. Visitors are routed to
 * visitRTernaryExpression.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionalStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * condition ? true_value : false_value
 */
public class RTernaryExpressionImpl extends RConditionalStatementImpl implements RTernaryExpression {
  public RTernaryExpressionImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets the ternary callback; any other visitor falls back to the superclass's
    // generic PSI handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRTernaryExpression(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public RPsiElement getTrueCommand() {
    // The first non-condition child, which is the value after ?.
    return getBranch(0);
  }

  @Override
  @Nullable
  public RPsiElement getFalseCommand() {
    // The second non-condition child, which is the value after the colon.
    return getBranch(1);
  }

  @Nullable
  private RPsiElement getBranch(final int index) {
    // The list is copied so that removeIf works on a list this method owns.
    final List<RPsiElement> children = new ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(this, RPsiElement.class));
    // The condition is itself an RPsiElement child. For c ? x : y the children [c, x, y] become
    // [x, y], so index 0 is x and index 1 is y.
    children.removeIf(child -> child instanceof RCondition);
    // A branch missing from unfinished code gives null instead of an index error.
    return index < children.size() ? children.get(index) : null;
  }
}
