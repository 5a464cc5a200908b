/*
 * Stub of an assignment expression, kept as a possible call with its call data.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;

public interface RAssignmentExpressionStub extends RPossibleCallStub<RAssignmentExpression> {
}
