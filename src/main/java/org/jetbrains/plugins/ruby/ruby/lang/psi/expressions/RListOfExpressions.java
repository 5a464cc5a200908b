package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;

/**
 * List of some expressions.
 *
 * @see RArray
 */
public interface RListOfExpressions extends RPsiElement, RubySuppressionHolder {
    /**
     * Returns element list.
     *
     * @return Element list.
     */
    @NotNull
    List<RPsiElement> getElements();

    /** @return the first element in list */
    @Nullable
    RPsiElement getFirstElement();
}
