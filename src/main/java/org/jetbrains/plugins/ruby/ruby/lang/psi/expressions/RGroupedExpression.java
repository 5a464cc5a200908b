package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;

/**
 * Represents grouped expression.
 */
public interface RGroupedExpression extends RExpression, RubySuppressionHolder {
    /**
     * Returns the expression inside the group {@code ( .... )}
     *
     * @return Inner expression or {@code null}
     */
    @Nullable
    RPsiElement getExpression();
}
