package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

/**
 * Base of the unary expressions (-a, !a, not a, ~a, defined? a): the operator and its operand.
 */
public abstract class RUnaryExpressionBase extends RPsiElementBaseImpl implements RUnaryExpression {
  public RUnaryExpressionBase(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public RPsiElement getElement() {
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }

  /**
   * The operator token: the first child that is not the operand.
   */
  @Nullable
  protected PsiElement getOperation() {
    final PsiElement first = getFirstChild();
    // The operator precedes the operand. If the first child is already a Ruby element, there is no
    // operator token and null is returned.
    return first instanceof RPsiElement ? null : first;
  }

  @Override
  @Nullable
  public IElementType getOperationType() {
    final PsiElement operation = getOperation();
    // Null when there is no operator token.
    return operation != null ? operation.getNode().getElementType() : null;
  }

  /**
   * The operator as written (-, !, not, ~).
   */
  @Override
  @NotNull
  public String getOperationName() {
    final PsiElement operation = getOperation();
    // Gives an empty string rather than null when there is no operator token, keeping the NotNull
    // contract.
    return operation != null ? operation.getText() : "";
  }
}
