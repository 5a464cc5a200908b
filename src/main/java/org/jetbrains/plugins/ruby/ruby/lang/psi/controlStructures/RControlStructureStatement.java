package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A control structure: if, unless, while, until, for, case, return, break, next, redo, retry,
 * yield, defined?, BEGIN and END.
 */
public interface RControlStructureStatement extends RExpression {
}
