package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RControlStructureStatement;

/**
 * PSI node for a statement followed by a rescue modifier and its fallback expression.
 */
public interface RRescueModStatement extends RPsiElement, RControlStructureStatement {

    /**
     * @return statement in which the rescue modifier statement is declared.
     */
    @NotNull
    RPsiElement getStatement();

    /**
     * @return expression that is a right operand of rescue
     */
    @Nullable
    RPsiElement getRescueStatement();
}
