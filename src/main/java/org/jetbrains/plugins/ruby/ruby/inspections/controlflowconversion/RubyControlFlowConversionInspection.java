/*
 * Finds if, unless, while and until statements, in both block and trailing-modifier form, and
 * offers RubyControlFlowStatementFix on each. The inspection builds a visitor carrying the holder
 * and the on-the-fly flag, and every visit hook funnels into checkStatement. checkStatement
 * requires a condition and, for block forms, a closing end token. isSingleNegativeCondition
 * decides the severity: a lone, well-formed negation becomes a warning on the condition. Any other
 * condition is reported only during on-the-fly analysis, as an information-level hint on the whole
 * statement.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.controlflowconversion;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;

public class RubyControlFlowConversionInspection extends RubyInspection {

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyControlFlowStatementVisitor(holder, isOnTheFly);
    }

    /**
     * Returns true only when the condition has exactly one child that is a negation free of parse
     * errors, and whose operand is neither an assignment nor another negation. For example, if
     * !done gives true, while if !(x = y) and if !!x give false.
     */
    static boolean isSingleNegativeCondition(@NotNull RCondition condition) {
        PsiElement[] children = condition.getChildren();
        if (  children.length == 1 && children[0] instanceof RBoolNegExpression) {
            RBoolNegExpression negativeExpression = (RBoolNegExpression) children[0];
            RPsiElement innerExpr= negativeExpression.getElement();
            return !PsiTreeUtil.hasErrorElements(negativeExpression) &&
                    !(innerExpr instanceof RAssignmentExpression) &&
                    !(innerExpr instanceof RBoolNegExpression);
        }
        return false;
    }

    public static class RubyControlFlowStatementVisitor extends RubyInspectionVisitor {
        /**
         * Set once from the inspection run; when false, statements without a single negative
         * condition are not reported at all.
         */
        private final boolean myIsOnTheFly;

        public RubyControlFlowStatementVisitor(ProblemsHolder problemsHolder, boolean isOnTheFly) {
            super(problemsHolder);
            myIsOnTheFly = isOnTheFly;
        }

        @Override
        public void visitRIfStatement(RIfStatement rIfStatement) {
            // Only a bare if with neither elsif nor else is checked, so a branched if is never
            // reported.
            if (rIfStatement.getElsifBlocks().isEmpty() && rIfStatement.getElseBlock() == null) {
                checkStatement(rIfStatement);
            }
        }

        @Override
        public void visitRUnlessStatement(RUnlessStatement rUnlessStatement) {
            checkStatement(rUnlessStatement);
        }

        @Override
        public void visitRWhileStatement(RWhileStatement rWhileStatement) {
            checkStatement(rWhileStatement);
        }

        @Override
        public void visitRUntilStatement(RUntilStatement rUntilStatement) {
            checkStatement(rUntilStatement);
        }

        @Override
        public void visitRIfModStatement(RIfModStatement rIfModStatement) {
            checkStatement(rIfModStatement);
        }

        @Override
        public void visitRUnlessModStatement(RUnlessModStatement rUnlessModStatement) {
            checkStatement(rUnlessModStatement);
        }

        @Override
        public void visitRWhileModStatement(RWhileModStatement rWhileModStatement) {
            checkStatement(rWhileModStatement);
        }

        @Override
        public void visitRUntilModStatement(RUntilModStatement rUntilModStatement) {
            checkStatement(rUntilModStatement);
        }

        /**
         * Statements that are not an RConditionalStatement, or that have a null condition, are
         * skipped silently.
         */
        private void checkStatement(RPsiElement statement) {
            if (statement instanceof RConditionalStatement) {
                RCondition condition = ((RConditionalStatement) statement).getCondition();
                if (condition != null) {
                    boolean isWarning = isSingleNegativeCondition(condition);
                    if (statement instanceof RBlockStatement) {
                        // A block form whose end token is missing, such as a while left without
                        // end, is not reported.
                        if (((RBlockStatement) statement).getEndToken() != null) {
                            registerProblem((RConditionalStatement) statement, condition, isWarning);
                        }
                    } else if (statement instanceof RModifierStatement) {
                        registerProblem((RConditionalStatement) statement, condition, isWarning);
                    }
                }
            }
        }

        // Negated conditions are warnings; other statements only get an on-the-fly hint
        private void registerProblem(RConditionalStatement statement, RCondition condition, boolean isWarning) {
            if (isWarning || myIsOnTheFly) {
                // The warning targets only the condition, for example !ready in unless !ready ...
                // end, while the hint spans the whole statement. In a batch run, while x ... end
                // yields nothing because both flags are false. Either way the fix receives the
                // full statement.
                registerProblem(isWarning ? condition : statement,
                        RBundle.message("inspection.controlflowconversion"),
                        isWarning ? ProblemHighlightType.GENERIC_ERROR_OR_WARNING : ProblemHighlightType.INFORMATION,
                        new RubyControlFlowStatementFix(statement));
            }
        }
    }
}
