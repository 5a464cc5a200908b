/*
 * Finds boolean expressions that can be simplified and reports each one with a
 * RubySimplifyBooleanQuickFix. It handles three shapes: a double negation of a non-nil boolean,
 * and/or whose left operand is a keyword constant or literal, and ==/!= between true or false and
 * a provably non-nil boolean. The negation and matching checks need an enclosing ControlFlowHolder
 * for nil analysis and skip the expression without one. Keyword constants are compared against
 * operand source text.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.simplify;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.NilAnalysisUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

class RubySimplifyBooleanVisitor extends RubyInspectionVisitor {
    /**
     * Keyword spellings come from the lexer token types' toString. Both the visitor and the quick
     * fix compare operand getText() against these constants.
     */
    static final String RUBY_TRUE = RubyTokenTypes.kTRUE.toString();
    static final String RUBY_FALSE = RubyTokenTypes.kFALSE.toString();
    static final String RUBY_NIL = RubyTokenTypes.kNIL.toString();

    RubySimplifyBooleanVisitor(@NotNull final ProblemsHolder holder) {
        super(holder);
    }

    @Override
    public void visitRBoolNegExpression(RBoolNegExpression expression) {
        final PsiElement parent = expression.getParent();
        // Only the outermost negation of a chain is inspected, so `!!!!x` yields one problem
        // rather than one per level.
        if (parent instanceof RBoolNegExpression) return;
        PsiElement child = expression.getLastChild();
        if (child instanceof RBoolNegExpression) {
            final PsiElement grandChild = child.getLastChild();
            // Requires two negations directly over a boolean-typed expression, such as `!!flag`.
            if (grandChild instanceof RExpression && RTypeUtil.isBoolType(((RExpression) grandChild).getType())) {
                final RExpression boolType = (RExpression) grandChild;
                final ControlFlowHolder context = PsiTreeUtil.getParentOfType(expression, ControlFlowHolder.class);
                if (context == null) {
                    return;
                }

                final ThreeState canBeNil = NilAnalysisUtil.getCanBeNil(boolType, context);
                // `!!` turns nil into false, so dropping it is only offered when nil analysis
                // answers NO; a maybe-nil answer does not count.
                if (canBeNil == ThreeState.NO) {
                    registerProblem(expression);
                }
            }
        }
    }

    @Override
    public void visitRBoolBinExpression(RBoolBinExpression expression) {
        // Only the left operand is checked here. `x && x` and `x && !x`, which the fix could
        // simplify, are not reported from this method.
        final RPsiElement leftOp = expression.getLeftOperand();
        final String op = leftOp.getText();
        if (RUBY_TRUE.equals(op) || RUBY_FALSE.equals(op) || RUBY_NIL.equals(op) || leftOp instanceof RLiteral) {
            registerProblem(expression);
        }
    }

    @Override
    public void visitRBoolMatchingExpression(@NotNull RBoolMatchingExpression expression) {
        final RPsiElement leftOperand = expression.getLeftOperand();
        final RPsiElement rightOperand = expression.getRightOperand();
        if (leftOperand instanceof RExpression && rightOperand instanceof RExpression) {
            final IElementType operationType = expression.getOperationType();
            // `===` is case equality, not a boolean comparison, so it is left alone.
            if (RubyTokenTypes.tEQQ.equals(operationType)) return;
            // skip RSpec-style "x.should == true"
            if (leftOperand instanceof RDotReference) {
                final RPsiElement leftValue = ((RDotReference) leftOperand).getValue();
                if (leftValue != null && "should".equals(leftValue.getName())) return;
            }

            final ControlFlowHolder context = PsiTreeUtil.getParentOfType(expression, ControlFlowHolder.class);
            if (context == null) {
                return;
            }

            // Reports only when the fix can build a replacement. This call parses new elements
            // whenever a negation is needed.
            RPsiElement replacementElement = RubySimplifyBooleanQuickFix.getReplacementElement(expression);
            if (replacementElement == null) return;

            // Either side may be the true/false keyword, but the other side must be boolean-typed
            // and provably non-nil. For example, `flag == true` with a possibly nil flag gives
            // false for nil, while plain `flag` would give nil.
            if (isPrimitiveBoolean(leftOperand) &&
                    RTypeUtil.isBoolType(((RExpression) rightOperand).getType()) &&
                    NilAnalysisUtil.getCanBeNil(rightOperand, context) == ThreeState.NO) {
                registerProblem(expression);
            } else if (isPrimitiveBoolean(rightOperand) &&
                    RTypeUtil.isBoolType(((RExpression) leftOperand).getType()) &&
                    NilAnalysisUtil.getCanBeNil(leftOperand, context) == ThreeState.NO) {
                registerProblem(expression);
            }
        }
    }


    private void registerProblem(@NotNull RPsiElement element) {
        // Each report gets its own fix instance, which computes its replacement text immediately.
        registerProblem(element, RBundle.message("inspection.simplify.name"), new RubySimplifyBooleanQuickFix(element));
    }

    private static boolean isPrimitiveBoolean(@NotNull RPsiElement element) {
        // nil is excluded here, unlike in the and/or check, because comparing with nil cannot be
        // rewritten as the other operand or its negation.
        return RUBY_TRUE.equals(element.getText()) || RUBY_FALSE.equals(element.getText());
    }
}
