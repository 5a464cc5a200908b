/*
 * Declares a Ruby PSI element with two nullable parts: an RCompoundStatement from
 * getCompoundStatement and a plain RPsiElement from getExpression.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

public interface RExpressionSubstitution extends RPsiElement
{
    @Nullable
    public RCompoundStatement getCompoundStatement();

    @Nullable
    public RPsiElement getExpression();
}
