/*
 * Swaps the operands of the Ruby binary expression around the caret by rebuilding it from text as
 * "right operator left" and replacing the old node. getTextForElement sorts the operator into four
 * cases. Commutative operators flip plainly, and comparisons with a reversed form name both
 * operators. Range operators get no text, and any other operator gets a warning that meaning
 * changes. invoke sends boolean matching expressions to invokeMatchingExpression, which may swap
 * the operator, and every other binary expression to invokeBinExpression, which keeps the
 * operator's source text. Both end in flipWithOperation, run inside a write action.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.MutablyNamedIntention;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolMatchingImpl;

public class RubyFlipExpressionIntention extends MutablyNamedIntention {
  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.flip.expression");
  }

  public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file) throws IncorrectOperationException {
    // The caret lookup repeats findMatchingElement's search, so both reach the same nearest
    // enclosing binary expression.
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RBinaryExpression binExpression =
      PsiTreeUtil.getParentOfType(element, RBinaryExpression.class);
    // Matching expressions are tested first because they are also binary expressions, and the
    // generic branch would keep an operator that needs reversing.
    if (binExpression instanceof RBoolMatchingExpression) {
      invokeMatchingExpression(file, (RBoolMatchingExpression)binExpression);
    }
    else if (binExpression != null) {
      invokeBinExpression(file, binExpression);
    }
  }

  public boolean startInWriteAction() {
    return true;
  }

  @Override
  @Nullable
  protected String getTextForElement(@NotNull final PsiElement element) {
    // The cast holds because findMatchingElement only ever returns an RBinaryExpression.
    RBinaryExpression binaryExpression = (RBinaryExpression)element;
    final IElementType operation = binaryExpression.getOperationType();
    // For example, `a + b` is commutative through tPLUS, so the plain flip text is shown, and
    // invoke later produces `b + a`.
    if (isCommutative(operation)) {
      return RBundle.message("ruby.intentions.flip", operation);
    }
    else {
      final IElementType reversedOperation = RBoolMatchingImpl.getReversedComparisonOperation(operation);
      if (reversedOperation != null) {
        return RBundle.message("ruby.intentions.flip.matching.operation", operation.toString(), reversedOperation.toString());
      }
      else if (TokenBNF.tRANGE_TOKENS.contains(operation)) {
        // Flipping ranges would be changing semantics
        return null;
      }
      else {
        // Any remaining operator is still offered, but its text warns that swapping the operands
        // changes the result.
        return RBundle.message("ruby.intentions.flip.changes.semantics", operation);
      }
    }
  }

  @Override
  @Nullable
  protected PsiElement findMatchingElement(Editor editor, @NotNull PsiFile file) {
    final PsiElement psiElement = file.findElementAt(editor.getCaretModel().getOffset());
    final RBinaryExpression binaryExpression = PsiTreeUtil.getParentOfType(psiElement, RBinaryExpression.class);
    // Expressions without a right operand are excluded, since there would be nothing to swap.
    if (binaryExpression != null && binaryExpression.getRightOperand() != null) {
      return binaryExpression;
    }
    else {
      return null;
    }
  }

  private static boolean isCommutative(IElementType operation) {
    // Counted as commutative: matching operators reported as definitely symmetric, plus,
    // multiplication and every bitwise operator.
    return RBoolMatchingImpl.isSymmetricOperation(operation) == ThreeState.YES ||
           operation == RubyTokenTypes.tPLUS || operation == RubyTokenTypes.tMULT || TokenBNF.tBIT_OPS.contains(operation);
  }

  private static void invokeBinExpression(@NotNull final PsiFile file, @NotNull RBinaryExpression binExpression) {
    if (binExpression.getRightOperand() == null) {
      return;
    }
    // The operator is copied verbatim from the source, so its spelling stays unchanged.
    final String operationText = binExpression.getOperation().getText();
    flipWithOperation(file, binExpression, operationText);
  }

  private static void invokeMatchingExpression(@NotNull final PsiFile file, @NotNull RBoolMatchingExpression matchingExpression) {
    if (matchingExpression.getRightOperand() == null) {
      return;
    }
    // A symmetric operator is kept as written. Otherwise the reversed operator is used, and when
    // none exists the original type is kept, so the operands still swap under the same operator.
    if (RBoolMatchingImpl.isSymmetricOperation(matchingExpression.getOperationType()) == ThreeState.YES) {
      flipWithOperation(file, matchingExpression, matchingExpression.getOperation().getText());
    }
    else {
      IElementType reversedOperation = RBoolMatchingImpl.getReversedComparisonOperation(matchingExpression.getOperationType());
      if (reversedOperation == null) {
        reversedOperation = matchingExpression.getOperationType();
      }
      // Here the operator is written as the string form of the element type rather than taken from
      // the source text.
      flipWithOperation(file, matchingExpression, reversedOperation.toString());
    }
  }

  private static void flipWithOperation(@NotNull final PsiFile file,
                                        @NotNull RBinaryExpression binaryExpression,
                                        @NotNull String operationText) {
    if (binaryExpression.getRightOperand() == null) {
      return;
    }
    // The replacement is rebuilt with single spaces, so `x*y` becomes `y * x`. Any original
    // spacing or comments between the operands are not carried over.
    final PsiElement newExpression =
      RubyElementFactory.createElementFromText(file,
                                               binaryExpression.getRightOperand().getText() +
                                               ' ' + operationText + ' ' +
                                               binaryExpression.getLeftOperand().getText());
    // Replacing the PSI node changes the document, which is why startInWriteAction returns true.
    binaryExpression.replace(newExpression);
  }
}
