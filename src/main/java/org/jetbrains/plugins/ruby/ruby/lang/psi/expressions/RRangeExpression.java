package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * Represents range expressions.
 */
public interface RRangeExpression extends RBinaryExpression {
}
