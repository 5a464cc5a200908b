package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * Array indexing expression.
 */
public interface RArrayIndexing extends RExpression,RCall {
    /**
     * Returns array expression.
     *
     * @return Array expression.
     */
    @Override
    @Nullable
    RPsiElement getReceiver();

    /**
     * Returns indexes
     *
     * @return Indexes.
     */
    @NotNull
    List<RPsiElement> getIndexes();

}
