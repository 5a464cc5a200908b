/*
 * Offers a De Morgan rewrite for a Ruby boolean chain at the caret. findMatchingElement climbs
 * from the caret to the top of a chain that uses one operator. convertBoolBinExpression rewrites
 * that chain as text, using the switched operator and negating every operand. invoke then decides
 * where the text goes: it replaces an enclosing negation outright, flips the keyword of an
 * enclosing conditional, or wraps the text in a new negation. All replacements are built from
 * text, so invoke finally reparses the enclosing boolean expression so its tree follows operator
 * priority again.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.intention.base.MutablyNamedIntention;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RBoolBinExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyRefactoringUtil;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyReplaceExpressionUtil;

/**
 * The menu text comes from getTextForElement and names both the current operator and the switched
 * one.
 */
public class DemorgansIntention extends MutablyNamedIntention {


  @NotNull
  @Override
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.demorgans");
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // The element is looked up again from the caret at invoke time. The cast holds because
    // findMatchingElement returns only an RBoolBinExpression or null.
    RBoolBinExpression element = (RBoolBinExpression)findMatchingElement(editor, file);
    if (element == null) {
      return;
    }

    String convertedExpression = convertBoolBinExpression(element);

    // An empty result means there is no switched operator, or some link of the chain has no right
    // operand.
    if (convertedExpression.isEmpty()) {
      return;
    }

    // For !(a && b) the element is a && b, its single-statement parentheses are skipped, and the
    // enclosing negation is returned. The rewrite therefore consumes both the negation and the
    // parentheses.
    PsiElement elementToReplace = getParenthesizedAncestor(element);

    PsiElement parent = elementToReplace.getParent();
    // The converted text is parsed once here. It is either inserted as is or used as the base for
    // a further negation.
    RPsiElement convertedExpressionElement = RubyElementFactory.createElementFromText(file, convertedExpression);

    // if it is negation expression
    if (elementToReplace instanceof RBoolNegExpression) {

      // is in boolean Expression
      if (parent instanceof RBoolBinExpression
          && !(convertedExpressionElement instanceof RGroupedExpression && RubyPsiUtil.isInParentheses(convertedExpressionElement))
          && !(convertedExpressionElement instanceof RBoolNegExpression)) {
        // Inside a larger boolean expression, the bare converted chain can regroup with its
        // neighbours. Text that already parses as a parenthesized group or as a negation is a
        // single operand, so it goes in directly in the branch below.
        checkForBrokenPriorityAndReplace(file, elementToReplace, (RBoolBinExpression)parent, element, convertedExpression);
      }
      else {
        // The outer negation and the negated operands together keep the original value. So !(x op
        // y) is replaced by the converted text alone, with no extra negation.
        elementToReplace.replace(convertedExpressionElement);
      }
    }
    else {
      if (isConditionToReplace(parent)) {
        // The chain is the entire condition of a conditional statement, so the needed negation is
        // absorbed by switching the statement's keyword. The cast holds because
        // isConditionToReplace has checked the grandparent.
        replaceConditional(file, (RConditionalStatement)parent.getParent(), convertedExpression);
      }
      else {
        // The converted text equals the negation of the original, so negating it again keeps the
        // expression's value.
        elementToReplace.replace(RubyRefactoringUtil.negateExpression(convertedExpressionElement));
      }
    }

    // Text-based replacement can leave the parent nested by the old shape rather than by operator
    // priority. Reparsing the parent rebuilds that nesting.
    if (parent instanceof RBoolBinExpression) {
      restorePsiTree((RBoolBinExpression)parent);
    }
  }


  @Override
  public boolean startInWriteAction() {
    return true;
  }

  /**
   * Returns null, which hides the intention, for anything other than a boolean binary expression
   * whose operator has a switched counterpart.
   */
  @Nullable
  @Override
  protected String getTextForElement(@NotNull PsiElement element) {
    if (!(element instanceof RBoolBinExpression)) {
      return null;
    }
    IElementType operation = ((RBoolBinExpression)element).getOperationType();
    IElementType switchedOperation = RBoolBinExpressionImpl.getSwitchedOperation(operation);

    if (switchedOperation == null) {
      return null;
    }

    // This mirrors the bail-out in replaceConditional. A block statement with no end token cannot
    // be rebuilt, so the intention is not offered there at all.
    PsiElement elementToReplace = getParenthesizedAncestor(element);
    PsiElement parent = elementToReplace.getParent();
    if (parent.getParent() instanceof RBlockStatement && ((RBlockStatement)parent.getParent()).getEndToken() == null) {
      return null;
    }
    return RBundle.message("ruby.intentions.replace.with", operation.toString(), switchedOperation.toString());
  }

  @Nullable
  @Override
  protected PsiElement findMatchingElement(Editor editor, @NotNull PsiFile file) {
    RBoolBinExpression boolBinExpression =
      PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RBoolBinExpression.class);


    // An incomplete expression such as a trailing operator with no right side cannot be converted.
    if (boolBinExpression == null || boolBinExpression.getRightOperand() == null) {
      return null;
    }


    IElementType switchedOperation = RBoolBinExpressionImpl.getSwitchedOperation(boolBinExpression.getOperationType());
    if (switchedOperation == null) {
      return null;
    }

    // climb to the topmost expression of the same operation chain
    IElementType operation = boolBinExpression.getOperationType();
    // With left-nested parsing, a caret on b in a && b && c first finds (a && b) and then climbs
    // to the whole chain. The climb stops at a parent with a different operator, so only the
    // same-operator part is converted.
    while (boolBinExpression.getParent() instanceof RBoolBinExpression &&
           operation == ((RBoolBinExpression)boolBinExpression.getParent()).getOperationType()) {
      boolBinExpression = (RBoolBinExpression)boolBinExpression.getParent();
    }
    return boolBinExpression;
  }

  // reparses the expression so that the tree reflects operator priorities again
  private static void restorePsiTree(@NotNull RBoolBinExpression element) {
    // Only one level is climbed. If the element is the right operand of a same-operator parent,
    // that parent is reparsed instead, so the combined chain gets its left-nested shape back.
    if (element.getParent() instanceof RBoolBinExpression &&
        element.getOperationType() == ((RBoolBinExpression)element.getParent()).getOperationType() &&
        ((RBoolBinExpression)element.getParent()).getRightOperand() == element) {
      element = (RBoolBinExpression)element.getParent();
    }
    element.replace(RubyElementFactory.createElementFromText(element, element.getText()));
  }

  private static void checkForBrokenPriorityAndReplace(@NotNull PsiFile file,
                                                       @NotNull PsiElement elementToReplace,
                                                       @NotNull RBoolBinExpression parentExpression,
                                                       @NotNull RBoolBinExpression element,
                                                       @NotNull String convertedExpression) {

    // Decides whether the converted chain, replacing a negation inside parentExpression, needs
    // parentheses to keep its grouping.
    IElementType parentType = parentExpression.getOperationType();
    IElementType type = RBoolBinExpressionImpl.getSwitchedOperation(element.getOperationType());
    if (type == null) {
      elementToReplace.replace(RubyElementFactory.createElementFromText(file, convertedExpression));
      return;
    }
    // The priorities are compared as plain integers, where a smaller parent value allows bare
    // insertion.
    int priority = RubyReplaceExpressionUtil.getBinaryTypePriority(type);
    int parentPriority = RubyReplaceExpressionUtil.getBinaryTypePriority(parentType);

    // Parentheses are dropped when the parent's priority is not greater and one of three holds:
    // the operators match, the priorities differ, or the element is not inside the parent's right
    // operand. For example, with equal priorities, different operators and the element on the
    // right, x op1 y op2 z would parse left first, so that case is wrapped.
    if (parentPriority <= priority &&
        (parentType == type ||
         parentPriority != priority || !PsiTreeUtil.isAncestor(parentExpression.getRightOperand(), element, false))) {
      elementToReplace.replace(RubyElementFactory.createElementFromText(file, convertedExpression));
    }
    else {
      elementToReplace.replace(RubyElementFactory.createElementFromText(file, "(" + convertedExpression + ")"));
    }
  }

  @NotNull
  private static String convertBoolBinExpression(@NotNull RBoolBinExpression boolBinExpression) {
    // An empty string tells invoke to do nothing.
    IElementType operationType = RBoolBinExpressionImpl.getSwitchedOperation(boolBinExpression.getOperationType());
    if (operationType == null) {
      return "";
    }
    String operation = operationType.toString();
    StringBuilder result = new StringBuilder();

    // The chain is left-nested, so the loop walks down the left operands. At each step it prepends
    // the negated right operand and the switched operator. For a && b && c, the loop appends c,
    // then b with its operator, and after the loop a goes in front, giving source order.
    RPsiElement child = boolBinExpression;
    while (child instanceof RBoolBinExpression &&
           ((RBoolBinExpression)child).getOperationType() == boolBinExpression.getOperationType()) {
      RPsiElement rightOperand = ((RBoolBinExpression)child).getRightOperand();
      if (rightOperand == null) {
        return "";
      }
      // A negated parenthesized operand is wrapped again after negation, so its inner operators
      // stay grouped among the new ones.
      if (rightOperand instanceof RBoolNegExpression && ((RBoolNegExpression)rightOperand).getElement() instanceof RGroupedExpression) {
        result.insert(0, "(" + RubyRefactoringUtil.negateExpression(rightOperand).getText() + ")");
      }
      else {
        result.insert(0, RubyRefactoringUtil.negateExpression(rightOperand).getText());
      }

      result.insert(0, " " + operation + " ");

      child = ((RBoolBinExpression)child).getLeftOperand();
    }

    // The leftmost operand, which ends the loop, gets the same treatment as each right operand.
    if (child instanceof RBoolNegExpression && ((RBoolNegExpression)child).getElement() instanceof RGroupedExpression) {
      result.insert(0, "(" + RubyRefactoringUtil.negateExpression(child).getText() + ")");
    }
    else {
      result.insert(0, RubyRefactoringUtil.negateExpression(child).getText());
    }

    return result.toString();
  }

  private static void replaceConditional(@NotNull PsiFile file, @NotNull RConditionalStatement conditional, @NotNull String negatedExpression) {
    // Without a negative keyword for this statement kind, the statement is left unchanged.
    IElementType replacedKeyword = RubyPsiUtil.getNegativeKeyword(conditional);
    if (replacedKeyword == null) {
      return;
    }
    String replacement;
    if (conditional instanceof RBlockStatement) {
      RBlockStatement statement = (RBlockStatement)conditional;
      if (statement.getEndToken() == null) {
        return;
      }
      replacement = getBlockReplacement(conditional, negatedExpression, replacedKeyword);
    }
    else if (conditional instanceof RModifierStatement) {
      RModifierStatement statement = (RModifierStatement)conditional;
      // A modifier form such as cmd followed by keyword and condition keeps its command text,
      // swaps the keyword, and takes the converted condition.
      replacement = statement.getCommand().getText() + " " + replacedKeyword.toString() + " " + negatedExpression;
    }
    else {
      return;
    }

    conditional.replace(RubyElementFactory.createElementFromText(file, replacement));
  }

  @NotNull
  private static String getBlockReplacement(@NotNull RConditionalStatement conditional,
                                            @NotNull String negatedExpression,
                                            @NotNull IElementType replacedKeyword) {
    String replacement;
    // an if with an else branch keeps its keyword and swaps the branches instead
    if (conditional instanceof RIfStatement && ((RIfStatement)conditional).getElseBlock() != null) {
      RIfStatement statement = (RIfStatement)conditional;
      RCompoundStatement thenStatement = statement.getThenBlock();
      RCompoundStatement elseStatement = statement.getElseBlock().getBody();

      // Offsets are taken relative to the statement's start, so they index into
      // statement.getText().
      int statementOffset = statement.getTextRange().getStartOffset();
      int elseEnd = elseStatement.getTextRange().getEndOffset() - statementOffset;

      String betweenThenElse = getTextBetween(statement, thenStatement, elseStatement);
      String betweenConditionThen = getTextBetween(statement, statement.getCondition(), thenStatement);
      // For example, if c, then A, else B, end becomes if plus the converted text, then B, else A,
      // end. The original gaps and the tail after the else body, such as the closing end, are
      // copied unchanged.
      replacement =
        RubyTokenTypes.kIF.toString() + " " + negatedExpression + betweenConditionThen +
        elseStatement.getText() + betweenThenElse + thenStatement.getText() +
        statement.getText().substring(elseEnd);
    }
    else {
      // This is the condition's end offset within the conditional's text. Everything after it,
      // including the body and the closing token, is kept as written.
      int offset = conditional.getCondition().getTextRange().getStartOffset() +
                   conditional.getCondition().getTextLength() - conditional.getTextRange().getStartOffset();
      String body = conditional.getText().substring(offset);

      replacement = replacedKeyword.toString() + " " + negatedExpression + body;
    }
    return replacement;
  }


  @NotNull
  private static String getTextBetween(@NotNull PsiElement parent, @NotNull PsiElement start, @NotNull PsiElement end) {
    // The start element must end before the end element begins, and both must lie inside the
    // parent, or the substring bounds fail.
    int parentOffset = parent.getTextRange().getStartOffset();
    int startOffset = start.getTextRange().getEndOffset() - parentOffset;
    int endOffset = end.getTextRange().getStartOffset() - parentOffset;
    return parent.getText().substring(startOffset, endOffset);
  }

  @NotNull
  private static PsiElement getParenthesizedAncestor(@NotNull PsiElement element) {
    // skip enclosing parentheses that hold only this expression
    while (element.getParent() instanceof RCompoundStatement &&
           element.getParent().getParent() instanceof RGroupedExpression &&
           RubyPsiUtil.isInParentheses((RPsiElement)element.getParent().getParent()) &&
           ((RCompoundStatement)element.getParent()).getStatements().size() == 1) {
      element = element.getParent().getParent();
    }

    // A negation directly around the expression, or around its redundant parentheses, is returned
    // so that invoke treats the two as one unit.
    return element.getParent() instanceof RBoolNegExpression ? element.getParent() : element;
  }

  private static boolean isConditionToReplace(@NotNull PsiElement candidate) {
    // An if with elsif branches is excluded, so its condition is negated in place rather than
    // having its keyword switched.
    return candidate instanceof RCondition &&
           candidate.getParent() instanceof RConditionalStatement &&
           (!(candidate.getParent() instanceof RIfStatement) || ((RIfStatement)candidate.getParent()).getElsifBlocks().isEmpty());
  }
}
