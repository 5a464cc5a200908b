package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * Boolean expression, using matching operators like {@code =~}.
 */
public interface RBoolMatchingExpression extends RBinaryExpression {
}
