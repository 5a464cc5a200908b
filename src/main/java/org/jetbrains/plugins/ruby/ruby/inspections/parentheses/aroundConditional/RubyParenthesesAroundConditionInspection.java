/*
 * Inspection that reports if, elsif, unless, while and until conditions made of one parenthesized
 * grouped expression, such as if (x > 1), and offers a fix that strips the parentheses. All five
 * statement kinds feed their condition into one shared check. A parenthesized lone assignment, as
 * in while (line = gets), is exempt. The fix unwraps nested groups down to the innermost
 * expression and replaces the condition's first child with an element built from that text.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.aroundConditional;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;

public class RubyParenthesesAroundConditionInspection extends RubyInspection {
    private static class RubyParenthesesAroundConditionVisitor extends RubyInspectionVisitor {
        RubyParenthesesAroundConditionVisitor(final ProblemsHolder problemsHolder) {
            super(problemsHolder);
        }

        @Override
        public void visitRIfStatement(RIfStatement ifStatement) {
            checkCondition(ifStatement.getCondition());
        }

        @Override
        public void visitRElsifBlock(RElsifBlock rElsifBlock) {
            checkCondition(rElsifBlock.getCondition());
        }

        @Override
        public void visitRUnlessStatement(RUnlessStatement rUnlessStatement) {
            checkCondition(rUnlessStatement.getCondition());
        }

        @Override
        public void visitRWhileStatement(RWhileStatement rWhileStatement) {
            checkCondition(rWhileStatement.getCondition());
        }

        @Override
        public void visitRUntilStatement(RUntilStatement rUntilStatement) {
            checkCondition(rUntilStatement.getCondition());
        }

        /**
         * Null conditions are ignored, so statements whose condition is missing are never
         * reported.
         */
        private void checkCondition(RCondition condition) {
            if (condition == null) {
                return;
            }
            // Only a condition with exactly one child node is considered; with zero or several
            // children nothing is reported.
            PsiElement[] children = condition.getChildren();
            if (children.length != 1) {
                return;
            }
            PsiElement child = children[0];
            // The single child must be a grouped expression that RubyPsiUtil reports as being in
            // parentheses.
            if (!(child instanceof RGroupedExpression) || !RubyPsiUtil.isInParentheses((RPsiElement) child)) {
                return;
            }
            // A parenthesized single assignment is not reported
            if (isAssignmentOnly((RGroupedExpression) child)) return;
            // The whole condition is registered, which the fix relies on when it reads the
            // condition's first child.
            registerProblem(condition, RBundle.message("inspection.parentheses.around.conditional"),
                    new ParenthesesAroundConditionalFix());
        }

    }

    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyParenthesesAroundConditionVisitor(holder);
    }

    /**
     * True only when the group holds a compound statement of exactly one assignment; for (a = 1;
     * b) there are two statements, so it returns false and the condition is reported.
     */
    private static boolean isAssignmentOnly(RGroupedExpression child) {
        RPsiElement innerExpression = child.getExpression();
        if (innerExpression instanceof RCompoundStatement) {
            List<RPsiElement> statements = ((RCompoundStatement) innerExpression).getStatements();
            if (statements.size() == 1 && statements.get(0) instanceof RAssignmentExpression) {
                return true;
            }
        }
        return false;
    }

    private static class ParenthesesAroundConditionalFix extends RubyFix {

        @Override
        protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor element) throws IncorrectOperationException {
            // The descriptor's element is the registered RCondition, whose only child is the outer
            // grouped expression.
            PsiElement expression = element.getPsiElement().getFirstChild();
            PsiElement curExpr = expression;
            // Each pass peels one layer: the group's inner expression is taken, and if it is a
            // compound statement wrapping a single grouped expression, that group replaces it so
            // the loop can continue; for ((x)) two passes leave x.
            while (curExpr instanceof RGroupedExpression && RubyPsiUtil.isInParentheses((RPsiElement) curExpr)) {
                curExpr = ((RGroupedExpression) curExpr).getExpression();
                if (curExpr instanceof RCompoundStatement) {
                    List<RPsiElement> statements = ((RCompoundStatement) curExpr).getStatements();
                    if (statements.size() == 1 && statements.get(0) instanceof RGroupedExpression) {
                        curExpr = statements.get(0);
                    }
                }
            }
            String deparenthesized = curExpr != null ? curExpr.getText() : "";
            // RubyElementFactory builds a new element from the unwrapped text, with the old
            // expression passed along, and it replaces the outer group, so any nested parentheses
            // vanish in one step.
            RPsiElement newExpression = RubyElementFactory.createElementFromText(expression, deparenthesized);
            expression.replace(newExpression);
        }

        @NotNull
        public String getFamilyName() {
            return RBundle.message("inspection.parentheses.around.conditional.message");
        }
    }
}
