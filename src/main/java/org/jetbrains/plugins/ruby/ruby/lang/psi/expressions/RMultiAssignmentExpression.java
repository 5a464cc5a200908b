package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * Assignment whose either side may be a list, as in a, b = 1, 2.
 */
public interface RMultiAssignmentExpression extends RAssignmentExpression {
    /**
     * Check if variable list in the left part is multiple variable list
     */
    boolean isMultiObject();

    /**
     * Check if expression in the right part is multiple assignment
     */
    boolean isMultiValue();
}
