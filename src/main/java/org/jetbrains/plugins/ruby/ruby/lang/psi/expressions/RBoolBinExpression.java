package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * Represents boolean binary operation.
 */
public interface RBoolBinExpression extends RBinaryExpression {
}
