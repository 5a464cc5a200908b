/*
 * Flags Ruby calls and yield statements whose only argument is a grouped (parenthesized)
 * expression and whose command is followed by a tLPAREN_ARG token rather than another kind of left
 * parenthesis. The inspection builds a visitor that sends both element kinds to one shared check.
 * That check reports the whole call through the problems holder with a bundled warning message.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.beforeArguments;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RubyParenthesesInspection extends RubyInspection
{
    /**
     * Calls and yield statements both implement RPossibleCall, so both are judged by the same rule
     * in checkElement.
     */
    static private final class MyVisitor extends RubyInspectionVisitor
    {
        private MyVisitor(@NotNull ProblemsHolder holder)
        {
            super(holder);
        }

        @Override
        public void visitRCall(@NotNull final RCall call)
        {
            checkElement(call);
        }

        @Override
        public void visitRYieldStatement(@NotNull RYieldStatement yieldStatement)
        {
            checkElement(yieldStatement);
        }

        /**
         * ContainerUtil.getOnlyItem yields null unless there is exactly one argument, so `foo (a),
         * b` is not flagged. A grouped argument with an empty inner expression, such as `()`, is
         * also skipped.
         */
        private void checkElement(@NotNull final RPossibleCall possibleCall)
        {
            final PsiElement command = possibleCall.getPsiCommand();
            final PsiElement commandArg = ContainerUtil.getOnlyItem(possibleCall.getArguments());

            if (command == null || !(commandArg instanceof RGroupedExpression)) return;

            // If there's no expression in grouped expression - do not bother
            if (((RGroupedExpression) commandArg).getExpression() == null) return;

            // Warn when the command is followed by an argument paren (tLPAREN_ARG) instead of a plain '('
            if (isLeftParentheses(PsiTreeUtil.nextVisibleLeaf(PsiTreeUtil.getDeepestLast(command)))) {
                registerProblem(possibleCall, RBundle.message("inspection.parentheses.warning"));
            }
        }

        /**
         * A null element has a null element type, which never equals tLPAREN_ARG, so a command
         * with nothing after it yields false.
         */
        private static boolean isLeftParentheses(@Nullable PsiElement element)
        {
            return PsiUtilCore.getElementType(element) == RubyTokenTypes.tLPAREN_ARG;
        }
    }

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly)
    {
        return new MyVisitor(holder);
    }
}
