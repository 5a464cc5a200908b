package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Represents some expression.
 */
public interface RExpression extends RPsiElement {
    /**
     * Returns type of expression.
     *
     * @return Expression type.
     */
    @NotNull
    RType getType();
}
