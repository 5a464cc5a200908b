package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

/**
 * Represents solely local variables(not fields or global variables).
 */
public interface LocalSymbolicVariable extends SymbolicExpression {
}
