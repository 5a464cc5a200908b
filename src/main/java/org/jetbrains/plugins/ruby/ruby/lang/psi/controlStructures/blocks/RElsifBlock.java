/*
 * An elsif branch that carries its condition through RConditionalStatement and exposes its
 * statements as a non-null compound statement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

public interface RElsifBlock extends RPsiElement, RConditionalStatement {
    @NotNull
    RCompoundStatement getBody();
}
