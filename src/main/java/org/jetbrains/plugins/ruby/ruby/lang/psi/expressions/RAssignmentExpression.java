package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;

/**
 * Represents some assignment expression.
 */
public interface RAssignmentExpression extends RExpression, RubySuppressionHolder, RPossibleCall {
    /**
     * @return Object in assignment expression.
     */
    @NotNull
    RPsiElement getObject();

    /**
     * Returns return value in assignment expression.
     *
     * @return Value in assignment expression.
     */
    @Nullable
    RPsiElement getValue();

    /**
     * Returns assignment operator type. It can compounded with some binary operator like {@code +=}.
     * If simple assignment is used - it returns {@code null}.
     *
     * @return Assignment operator type or {@code null}
     */
    @Nullable
    IElementType getOperationType();

    /** Returns assignment operator. It can compounded with some binary operator. */
    @Nullable
    PsiElement getOperation();
}
