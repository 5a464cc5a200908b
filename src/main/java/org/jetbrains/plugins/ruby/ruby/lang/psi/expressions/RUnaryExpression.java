package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;

/**
 * Some unary expression.
 */
public interface RUnaryExpression extends RExpression, RubySuppressionHolder {
    /**
     * Returns an operand.
     *
     * @return Operand.
     */
    @Nullable
    RPsiElement getElement();

    /**
     * Returns operation type.
     *
     * @return Operation type.
     */
    @NotNull
    IElementType getOperationType();

    /**
     * Returns text of operation.
     *
     * @return Operation name.
     */
    @NotNull
    String getOperationName();
}
