package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

/**
 * Represents ternary expression.
 */
public interface RTernaryExpression extends RConditionalStatement,RExpression {
    /**
     * Returns first code block.
     *
     * @return First code block.
     */
    @Nullable
    RPsiElement getTrueCommand();

    /**
     * Returns second code block.
     *
     * @return Second code block.
     */
    @Nullable
    RPsiElement getFalseCommand();
}
