/*
 * Default visitor in which each specific visit method falls back to a more general one, and the
 * generic one returns null. Phi expressions fall back first to the merged case and only then to
 * the generic one. So overriding visitMergedSymbolicExpression also handles phi expressions unless
 * visitPhiSymbolicExpression is overridden too. Subclasses override only the cases they handle,
 * and every other case yields null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SymbolicExpressionVisitor<T> {
    @Nullable
    public T visitSymbolicExpression(@NotNull SymbolicExpression symbolicExpression) {
        return null;
    }

    @Nullable
    public T visitLocalSymbolicExpression(@NotNull LocalSymbolicVariable localSymbolicVariable) {
        return visitSymbolicExpression(localSymbolicVariable);
    }

    @Nullable
    public T visitNegationSymbolicExpression(@NotNull NegationSymbolicExpression negationSymbolicExpression) {
        return visitSymbolicExpression(negationSymbolicExpression);
    }

    @Nullable
    public T visitBinarySymbolicExpression(@NotNull BinarySymbolicExpression binarySymbolicExpression) {
        return visitSymbolicExpression(binarySymbolicExpression);
    }

    @Nullable
    public T visitSymbolicCall(@NotNull SymbolicCall symbolicCall) {
        return visitSymbolicExpression(symbolicCall);
    }

    @Nullable
    public T visitMergedSymbolicExpression(@NotNull MergedSymbolicExpression mergedSymbolicExpression) {
        return visitSymbolicExpression(mergedSymbolicExpression);
    }

    @Nullable
    public T visitPhiSymbolicExpression(@NotNull PhiSymbolicExpression phiSymbolicExpression) {
        return visitMergedSymbolicExpression(phiSymbolicExpression);
    }
}
