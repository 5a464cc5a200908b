package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * Result of {@code x+=some value} transformation.
 */
public interface RSelfAssignmentExpression extends RAssignmentExpression {
}
