package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Represents some array.
 *
 * @see RArrayIndexing
 */
public interface RArray extends RExpression {
    /**
     * Returns element list.
     *
     * @return Element list.
     */
    @NotNull
    List<RPsiElement> getElements();
}
