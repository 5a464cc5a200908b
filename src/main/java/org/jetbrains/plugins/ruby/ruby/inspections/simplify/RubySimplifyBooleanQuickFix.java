/*
 * Replaces a flagged boolean expression with a simpler equivalent. The constructor computes the
 * replacement text once, through getReplacementElement, and adds parentheses when the target
 * position needs them. doFix later finds the expression again through a smart pointer and swaps in
 * an element parsed from that text. getReplacementElement tries three shapes in order: stacked
 * double negation, ==/!= against true or false, and and/or with a constant or repeated operand.
 * The visitor also calls it for matching expressions, so a problem is only reported there when a
 * replacement exists.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.simplify;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.NilAnalysisUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyReplaceExpressionUtil;

class RubySimplifyBooleanQuickFix extends RubyFix {
    /**
     * A smart pointer lets the fix find the expression after edits made between reporting and
     * applying; it yields null once the element is gone, which doFix checks.
     */
    @NotNull
    private final SmartPsiElementPointer<RPsiElement> myExpressionPointer;
    /**
     * Null when no simplification applies; doFix then does nothing.
     */
    @Nullable
    private final String myReplacementText;

    RubySimplifyBooleanQuickFix(@NotNull final RPsiElement expression) {
        myExpressionPointer = SmartPointerManager.getInstance(expression.getProject()).createSmartPsiElementPointer(expression);
        // The text is taken from the tree as it stood when the problem was registered, not when
        // the fix is applied.
        myReplacementText = createReplacementText(expression);
    }

    @NotNull
    public String getName() {
        return RBundle.message("inspection.simplify.message.quickfix.message", myReplacementText);
    }

    @NotNull
    public String getFamilyName() {
        return "Ruby";
    }

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
        final PsiElement expressionToReplace = myExpressionPointer.getElement();
        // Either a vanished expression or a missing replacement turns the fix into a no-op rather
        // than an error.
        if (expressionToReplace == null || myReplacementText == null) return;

        // The descriptor's element serves as parsing context for the factory; the parsed element
        // then takes the flagged expression's place.
        PsiElement newExpression = RubyElementFactory.createElementFromText(descriptor.getPsiElement(), myReplacementText);
        expressionToReplace.replace(newExpression);
    }

    @Nullable
    private static String createReplacementText(@NotNull RPsiElement element) {
        final RPsiElement replacementElement = getReplacementElement(element);
        if (replacementElement == null) return null;

        // Parentheses are added only when RubyReplaceExpressionUtil reports that the replacement,
        // put where element stands, needs them.
        if (RubyReplaceExpressionUtil.isNeedParenthesis(element, replacementElement)) {
            return "(" + replacementElement.getText() + ")";
        }
        return replacementElement.getText();
    }

    @Nullable
    static RPsiElement getReplacementElement(@NotNull RPsiElement element) {
        if (element instanceof RBoolNegExpression) {
            final ControlFlowHolder context = PsiTreeUtil.getParentOfType(element, ControlFlowHolder.class);
            // The visitor returns before reporting when no ControlFlowHolder encloses the
            // expression, so reported elements have one.
            assert context != null;

            PsiElement currentExpression = element;
            RPsiElement possibleExpression = null;

            // walk down through pairs of negations, remembering the innermost non-nil boolean operand
            while (currentExpression instanceof RBoolNegExpression && currentExpression.getLastChild() instanceof RBoolNegExpression) {
                currentExpression = currentExpression.getLastChild().getLastChild();
                if (currentExpression instanceof RExpression &&
                        RTypeUtil.isBoolType(((RExpression) currentExpression).getType()) &&
                        NilAnalysisUtil.getCanBeNil((RPsiElement) currentExpression, context) == ThreeState.NO) {
                    possibleExpression = (RPsiElement) currentExpression;
                }
            }

            // If no operand is a provably non-nil boolean, control falls through to the checks
            // below.
            if (possibleExpression != null) {
                return possibleExpression;
            }
        }
        if (element instanceof RBoolMatchingExpression) {
            RBoolMatchingExpression boolMatchingExpression = (RBoolMatchingExpression) element;
            IElementType operation = boolMatchingExpression.getOperationType();
            RPsiElement left = boolMatchingExpression.getLeftOperand();
            RPsiElement right = boolMatchingExpression.getRightOperand();
            // A missing right operand (incomplete code) gives no replacement.
            if (right == null) return null;
            //noinspection ConstantConditions
            if (simplifyMatching(operation, left, right) != null) {
                //noinspection ConstantConditions
                return simplifyMatching(operation, left, right);
            } else //noinspection ConstantConditions
                if (simplifyMatching(operation, right, left) != null) {
                    //noinspection ConstantConditions
                    return simplifyMatching(operation, right, left);
                }
        }

        if (element instanceof RBoolBinExpression) {
            final RBoolBinExpression boolExpression = (RBoolBinExpression) element;
            final IElementType operation = boolExpression.getOperationType();
            final RPsiElement left = boolExpression.getLeftOperand();
            final RPsiElement right = boolExpression.getRightOperand();
            if (right != null && simplifyBooleanBinary(operation, left, right) != null) {
                return simplifyBooleanBinary(operation, left, right);
            }
        }

        return null;
    }

    @Nullable
    private static RPsiElement simplifyMatching(@NotNull IElementType operation, @NotNull RPsiElement left, @NotNull RPsiElement right) {
        // Only a pseudo-constant on the left counts, and it is matched by its text against the
        // true/false keywords; nil gives no result.
        if (!(left instanceof RPseudoConstant)) {
            return null;
        }
        // For example `true == x` gives `x` and `false == x` gives `!x`; for `!=` the two results
        // swap.
        if (operation.equals(RubyTokenTypes.tEQ)) {
            if (left.getText().equals(RubySimplifyBooleanVisitor.RUBY_TRUE)) return right;
            if (left.getText().equals(RubySimplifyBooleanVisitor.RUBY_FALSE)) return negate(right);
        }
        if (operation == RubyTokenTypes.tNEQ) {
            if (left.getText().equals(RubySimplifyBooleanVisitor.RUBY_TRUE)) return negate(right);
            if (left.getText().equals(RubySimplifyBooleanVisitor.RUBY_FALSE)) return right;
        }
        return null;
    }

    @Nullable
    private static RPsiElement simplifyBooleanBinary(@NotNull IElementType operation, @NotNull RPsiElement left, @NotNull RPsiElement right) {
        // Only the left operand is tested for a constant, so `x && true` is not simplified by
        // these branches. For and: `true && x` or a literal on the left gives `x`, and `false &&
        // x` or `nil && x` gives the left operand.
        String leftText = left.getText();
        if (operation.equals(RubyTokenTypes.tAND) || operation.equals(RubyTokenTypes.kAND)) {
            if (RubySimplifyBooleanVisitor.RUBY_TRUE.equals(leftText) || left instanceof RLiteral) {
                return right;
            }
            if (RubySimplifyBooleanVisitor.RUBY_FALSE.equals(leftText) || RubySimplifyBooleanVisitor.RUBY_NIL.equals(leftText)) {
                return left;
            }
            // Otherwise `x && !x` collapses to false.
            return simplifyEqualExpressions(left, right, RubySimplifyBooleanVisitor.RUBY_FALSE);
        }
        if (operation == RubyTokenTypes.tOR || operation.equals(RubyTokenTypes.kOR)) {
            // For or: `true || x` or a literal on the left gives the left operand, `false || x` or
            // `nil || x` gives `x`, and `x || !x` gives true.
            if (RubySimplifyBooleanVisitor.RUBY_TRUE.equals(leftText) || left instanceof RLiteral) {
                return left;
            }
            if (RubySimplifyBooleanVisitor.RUBY_FALSE.equals(leftText) || RubySimplifyBooleanVisitor.RUBY_NIL.equals(leftText)) {
                return right;
            }
            return simplifyEqualExpressions(left, right, RubySimplifyBooleanVisitor.RUBY_TRUE);
        }
        return null;
    }

    @Nullable
    private static RPsiElement simplifyEqualExpressions(@NotNull RPsiElement left, @NotNull RPsiElement right, @NotNull String constant) {
        final String leftText = left.getText();
        final String rightText = right.getText();
        if (leftText.equals(rightText)) return left;
        // getLastChild is taken as the negated operand, so `x && !x` matches with right's last
        // child `x`.
        if (right instanceof RBoolNegExpression && leftText.equals(right.getLastChild().getText())) {
            return createConstant(right, constant);
        }
        if (left instanceof RBoolNegExpression && rightText.equals(left.getLastChild().getText())) {
            return createConstant(left, constant);
        }
        return null;
    }

    @NotNull
    private static RPsiElement createConstant(@NotNull RPsiElement context, @NotNull String text) {
        return RubyElementFactory.createExpressionFromText(context, text);
    }


    @NotNull
    private static RPsiElement negate(@NotNull RPsiElement psiElement) {
        final RExpression negExpression = RubyElementFactory.createExpressionFromText(psiElement, "!true");
        if (!(negExpression instanceof RBoolNegExpression)) {
            // The factory should always yield a negation for "!true"; anything else is a hard
            // failure rather than a wrong replacement.
            throw new AssertionError("could not create negative expression");
        }
        final RPsiElement negElement = ((RBoolNegExpression) negExpression).getElement();
        assert negElement != null;
        if (RubyReplaceExpressionUtil.isNeedParenthesis(negElement, psiElement)) {
            return
                    RubyElementFactory.createExpressionFromText(psiElement, "!(" + psiElement.getText() + ")");
        } else {
            return RubyElementFactory.createExpressionFromText(psiElement, "!" + psiElement.getText());
        }
    }
}
