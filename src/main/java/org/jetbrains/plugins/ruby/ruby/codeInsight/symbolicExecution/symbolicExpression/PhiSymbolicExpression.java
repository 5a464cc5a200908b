/*
 * Conditional merge of two values, the then and else expressions, selected by a condition
 * expression.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import org.jetbrains.annotations.NotNull;

public interface PhiSymbolicExpression extends MergedSymbolicExpression {
    @NotNull
    SymbolicExpression getCondition();
    @NotNull
    SymbolicExpression getThenSymbolicExpression();
    @NotNull
    SymbolicExpression getElseSymbolicExpression();
}
