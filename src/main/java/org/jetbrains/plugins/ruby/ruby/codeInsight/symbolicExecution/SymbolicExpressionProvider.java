/*
 * Declares the operations a symbolic analysis uses to build and look up symbolic expressions for
 * Ruby PSI elements. These cover fresh variables, constants for true, false, nil, block-given and
 * self, merges, phi, negation, binary and call expressions, and a record of migrated expressions.
 * It also exposes the project and an optional invocation point.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.BinarySymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicCall;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface SymbolicExpressionProvider {
    @NotNull
    Project getProject();

    @Nullable
    PsiElement getInvocationPoint();

    //region Symbolic expressions
    @NotNull
    SymbolicExpression createSymbolicVariable();

    void setSymbolicExpression(@NotNull RPsiElement element, @NotNull SymbolicExpression expression);

    @NotNull
    SymbolicExpression readAtEntryPoint(@NotNull String module);

    @NotNull
    SymbolicExpression getSymbolicExpression(@NotNull RPsiElement element, @NotNull SymbolicExecutionContext context);

    /**
     * Unlike getSymbolicExpression, which takes a context and must return an expression, this
     * lookup may return null for an element.
     */
    @Nullable
    SymbolicExpression tryGetSymbolicExpression(@NotNull RPsiElement element);

    /**
     * There are two merge forms: this one combines a target with an operand value, and the next
     * combines a whole list of expressions.
     */
    @NotNull
    SymbolicExpression createMergedSymbolicExpression(@NotNull SymbolicExpression target, @NotNull SymbolicExpression operandValue);

    @NotNull
    SymbolicExpression createMergedSymbolicExpression(@NotNull List<SymbolicExpression> expressions);

    /**
     * Branches are passed as suppliers, so an implementation can defer building a branch or skip
     * it.
     */
    @NotNull
    SymbolicExpression createPhiSymbolicExpression(@NotNull SymbolicExpression condition,
                                                   @NotNull Supplier<? extends SymbolicExpression> thenPart,
                                                   @NotNull Supplier<? extends SymbolicExpression> elsePart);

    /**
     * The qualifier may be null, and hasReceiver and hasSafeNavigation are passed as separate
     * flags describing the call site.
     */
    @NotNull
    SymbolicCall createSymbolicCall(@NotNull List<SymbolicCall.SymbolicArgumentInfo> arguments,
                                    @NotNull String methodName,
                                    @Nullable SymbolicExpression myQualifier,
                                    boolean hasReceiver,
                                    boolean hasSafeNavigation);

    @NotNull
    SymbolicExpression createTypedSymbolicExpression(@NotNull SerializableType type);

    @NotNull
    SymbolicExpression getTrueSymbolicExpression();

    @NotNull
    SymbolicExpression getFalseSymbolicExpression();

    @NotNull
    SymbolicExpression getNilSymbolicExpression();

    @NotNull
    SymbolicExpression getBlockGivenSymbolicExpression();

    @NotNull
    SymbolicExpression createNegationSymbolicExpression(@NotNull SymbolicExpression value);

    @NotNull
    SymbolicExpression createBinarySymbolicExpression(@NotNull SymbolicExpression lhs, @NotNull SymbolicExpression rhs, @NotNull BinarySymbolicExpression.OperationKind kind);

    /**
     * Pairs with isMigratedSymbolicExpression, which answers the membership question for
     * expressions registered here.
     */
    void registerMigratedSymbolicExpression(@NotNull SymbolicExpression symbolicExpression);

    boolean isMigratedSymbolicExpression(@NotNull SymbolicExpression symbolicExpression);
    //endregion

    //region Handy getters
    @NotNull
    SymbolicExpression getSelfExpression();
    //endregion
}
