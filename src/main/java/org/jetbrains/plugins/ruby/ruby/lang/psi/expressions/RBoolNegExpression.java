package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * Boolean negation expression, irregular, {@code !, not}, etc.
 */
public interface RBoolNegExpression extends RUnaryExpression {
}
