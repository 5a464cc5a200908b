package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

/**
 * Represents expressions which negate their operands. Includes `!`(boolean not operator) and
 * `not`(boolean not keyword).
 */
public interface NegationSymbolicExpression extends SymbolicExpression {
  SymbolicExpression getOperand();
}
