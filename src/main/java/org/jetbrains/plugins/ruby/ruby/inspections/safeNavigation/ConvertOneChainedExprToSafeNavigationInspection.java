/*
 * Reports and-chains such as a && a.b && a.b.c, or a != nil && a.b, where each operand calls a
 * method on the previous operand, and offers to rewrite the chain as one safe navigation call. The
 * visitor starts at the innermost and-expression and takes its left operand as the chain head. It
 * then climbs through parent and-expressions while each right operand extends the chain by one
 * plain-dot call. isKindaNonNilCallCheck judges each step and createSafeChainedCall builds the
 * replacement text. QuickFix keeps smart pointers to the matched expression, the head and the last
 * call, and applies the replacement.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.safeNavigation;

import com.intellij.codeInsight.PsiEquivalenceUtil;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * Supposed to match something like
 *
 * <code>
 * if expr1 and expr1.something and expr1.something.somethingElse
 *   # ...
 * </code>
 *
 */
public class ConvertOneChainedExprToSafeNavigationInspection extends RubyInspection {
  /**
   * Both the symbolic && and the keyword and count as conjunctions.
   */
  private static final TokenSet AND_TOKENS = TokenSet.create(RubyTokenTypes.tAND, RubyTokenTypes.kAND);

  @Override
  public boolean isSuppressedFor(@NotNull PsiElement element) {
    // The &. operator exists only from Ruby 2.3, so on older language levels the inspection is
    // silenced for every element.
    if (RubyPsiUtil.getLanguageLevel(element).isLessThan(LanguageLevel.RUBY23)) {
      return true;
    }
    return super.isSuppressedFor(element);
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new Visitor(holder);
  }

  /**
   * True only for a != comparison whose right side is the nil pseudo-constant, so nil != a does
   * not match.
   */
  private static boolean isNotNilCheck(@NotNull final RBinaryExpression expression) {
    if (expression.getOperationType() != RubyTokenTypes.tNEQ) {
      return false;
    }
    RPsiElement rightOperand = expression.getRightOperand();
    return rightOperand instanceof RPseudoConstant && rightOperand.textMatches("nil");
  }

  private static class Visitor extends RubyInspectionVisitor {
    Visitor(@NotNull ProblemsHolder problemsHolder) {
      super(problemsHolder);
    }

    @Override
    public void visitRBinaryExpression(RBinaryExpression rBinaryExpression) {
      RPsiElement leftOperand = rBinaryExpression.getLeftOperand();
      if (!AND_TOKENS.contains(rBinaryExpression.getOperationType())) {
        return;
      }
      // A left operand that is an and-expression, or any other non-!= binary expression, stops
      // here. For ((a && a.b) && a.b.c) the outer node therefore returns, and the chain is walked
      // once, from its innermost node. A left side like a != nil is let through.
      if (leftOperand instanceof RBinaryExpression && ((RBinaryExpression)leftOperand).getOperationType() != RubyTokenTypes.tNEQ) {
        return;
      }

      // With no previous call, the head only has to be an identifier or dot reference, such as a
      // or a.b, optionally followed by != nil.
      RPsiElement firstCall = isKindaNonNilCallCheck(leftOperand, null);
      if (firstCall == null) {
        return;
      }

      RPsiElement lastChainedCall = firstCall;

      RBinaryExpression lastSuccessfulExpression = null;

      // Trace for ((a && a.b) && a.b.c): the first pass matches a.b against head a. The parent's
      // right operand a.b.c then matches against a.b. This leaves lastSuccessfulExpression at the
      // outer node and lastChainedCall at a.b.c.
      for (RBinaryExpression currentExpression = rBinaryExpression; AND_TOKENS.contains(currentExpression.getOperationType());) {
        RPsiElement rightOperand = currentExpression.getRightOperand();
        if (rightOperand == null) {
          break;
        }

        RPsiElement theCallFound = isKindaNonNilCallCheck(rightOperand, lastChainedCall);
        if (theCallFound == null) {
          break;
        }

        lastChainedCall = theCallFound;
        lastSuccessfulExpression = currentExpression;

        // The climb ends at the first non-binary parent; a binary parent with another operator
        // ends it through the loop condition.
        PsiElement expressionParent = currentExpression.getParent();
        if (expressionParent instanceof RBinaryExpression) {
          currentExpression = (RBinaryExpression)expressionParent;
        } else {
          break;
        }
      }

      // At least one matched step is required, so a head without a following call never produces a
      // problem.
      if (lastSuccessfulExpression != null && lastChainedCall instanceof RDotReference) {
        final SmartPointerManager pointerManager = SmartPointerManager.getInstance(lastSuccessfulExpression.getProject());
        registerProblem(lastSuccessfulExpression,
                        RBundle.message("inspection.ruby.one.if.to.safe.nav.problem.name"),
                        new QuickFix(pointerManager.createSmartPsiElementPointer(lastSuccessfulExpression),
                                     pointerManager.createSmartPsiElementPointer(firstCall),
                                     pointerManager.createSmartPsiElementPointer((RDotReference)lastChainedCall)));
      }
    }
  }

  @Nullable
  private static RPsiElement isKindaNonNilCallCheck(@NotNull final RPsiElement callOrExpression,
                                                    @Nullable final RPsiElement previousQualifiedCall) {
    final RPsiElement call;

    if (callOrExpression instanceof RBinaryExpression && isNotNilCheck((RBinaryExpression)callOrExpression)) {
      call = ((RBinaryExpression)callOrExpression).getLeftOperand();
    } else {
      call = callOrExpression;
    }

    if (previousQualifiedCall == null) {
      return (call instanceof RIdentifier || call instanceof RDotReference) ? call : null;
    } else if (!(call instanceof RDotReference)) {
      return null;
    } else if (((RDotReference)call).isSafeNavigation()) {
      return null;
    } else {
      // The call extends the chain only when its receiver is equivalent to the previous call, so
      // a.b followed by c.d does not match.
      RPsiElement somethingLikePreviousCall = ((RDotReference)call).getReceiver();
      if (somethingLikePreviousCall != null && PsiEquivalenceUtil.areElementsEquivalent(somethingLikePreviousCall, previousQualifiedCall)) {
        return call;
      }
      return null;
    }
  }

  @NotNull
  private static RDotReference createSafeChainedCall(@NotNull RPsiElement firstCall, @NotNull RDotReference lastCall) {
    final String text = lastCall.getText();
    // The head's text is kept and every dot after it becomes &. For head a and last call a.b.c,
    // the text splits at length 1 into a and .b.c, giving a&.b&.c.
    int fixedPartLength = Math.min(firstCall.getTextLength(), text.length());

    final String newText = text.substring(0, fixedPartLength) + StringUtil.replace(text.substring(fixedPartLength), ".", "&.");

    return (RDotReference) RubyElementFactory.createElementFromText(lastCall, newText);
  }

  private static class QuickFix extends RubyFix {
    /**
     * Smart pointers let the fix find these elements again after the file changes between
     * inspection and fix.
     */
    @NotNull private final SmartPsiElementPointer<RBinaryExpression> myExpressionPointer;
    @NotNull private final SmartPsiElementPointer<RPsiElement> myFirstCallPointer;
    @NotNull private final SmartPsiElementPointer<RDotReference> myChainedCallPointer;

    QuickFix(@NotNull SmartPsiElementPointer<RBinaryExpression> expressionPointer,
             @NotNull SmartPsiElementPointer<RPsiElement> firstCallPointer,
             @NotNull SmartPsiElementPointer<RDotReference> chainedCallPointer) {
      myExpressionPointer = expressionPointer;
      myFirstCallPointer = firstCallPointer;
      myChainedCallPointer = chainedCallPointer;
    }

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
      final RBinaryExpression expression = myExpressionPointer.getElement();
      final RPsiElement firstCall = myFirstCallPointer.getElement();
      final RDotReference dotReference = myChainedCallPointer.getElement();
      // If any pointer no longer resolves, the fix leaves the code untouched.
      if (expression != null && firstCall != null && dotReference != null) {
        // The whole and-expression, including any != nil checks, is replaced by the single safe
        // call, so a != nil && a.b becomes a&.b.
        expression.replace(createSafeChainedCall(firstCall, dotReference));
      }
    }

    @Nls
    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("inspection.ruby.one.if.to.safe.nav.quickfix.name");
    }
  }
}
