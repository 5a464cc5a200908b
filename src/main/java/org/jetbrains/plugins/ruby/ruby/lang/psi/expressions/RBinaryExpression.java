package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;

/**
 * Represents binary operation.
 */
public interface RBinaryExpression extends RExpression, RubySuppressionHolder {
    /** Returns binary operation type. */
    @NotNull
    IElementType getOperationType();

    /** Returns binary operation. */
    @NotNull
    PsiElement getOperation();

    /** Returns left operand. */
    @NotNull
    RPsiElement getLeftOperand();

    /** Returns right operand. */
    @Nullable
    RPsiElement getRightOperand();
}
