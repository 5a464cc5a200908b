package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A begin-end block is both a block statement and an expression, so it can appear where a value is
 * expected.
 */
public interface RBeginEndBlockStatement extends RBlockStatement, RExpression {
    /**
     * Note: begin-end block always contains body, at least empty
     */
    @NotNull
    RBodyStatement getBody();
}
