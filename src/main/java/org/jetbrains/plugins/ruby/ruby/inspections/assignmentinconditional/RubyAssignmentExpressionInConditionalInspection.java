/*
 * Reports assignments written where a condition is expected, as in `if a = 1`, with fixes that
 * turn `=` into `==` or wrap the assignment in parentheses. For each assignment the visitor finds
 * the nearest enclosing boolean, condition, begin/end or code-block node and decides from its kind
 * whether to report. The m_assignmentWithParentheses option, edited through a checkbox, decides
 * whether parenthesised assignments are reported and whether the parentheses fix is offered.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.assignmentinconditional;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RubyParenthesesExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RMathBinExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyAssignmentExpressionInConditionalInspection extends RubyInspection {
  /**
   * The checkbox panel binds to this field by the name passed to it, so the field must stay public
   * and keep that name. With the default false, `(a = 1)` is not reported.
   */
  public boolean m_assignmentWithParentheses = false;

  @Override
  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel("Report assignments in parentheses", this, "m_assignmentWithParentheses");
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyAssignmentExpressionInConditionalVisitor(holder);
  }

  private class RubyAssignmentExpressionInConditionalVisitor extends RubyInspectionVisitor {

    RubyAssignmentExpressionInConditionalVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override public void visitRAssignmentExpression(final RAssignmentExpression assignmentExpression) {
      PsiElement parent = assignmentExpression.getParent();
      // True for an assignment written in its own parentheses, such as `(a = 1)`, where the parser
      // puts a compound statement inside a grouped expression.
      final boolean hasParenthesesAround = parent instanceof RCompoundStatement && parent.getParent() instanceof RGroupedExpression;
      // The search is non-strict, so parent itself counts, and it yields the nearest ancestor of
      // any listed type, or null if there is none.
      parent = PsiTreeUtil.getNonStrictParentOfType(parent,
                                                    RBeginEndBlockStatement.class,
                                                    RBoolMatchingExpression.class,
                                                    RBoolBinExpression.class,
                                                    RBoolNegExpression.class,
                                                    RCondition.class, RCodeBlock.class
      );
      if (parent instanceof RBoolBinExpression) {
        final IElementType type = ((RBoolBinExpression)parent).getOperationType();
        // With `or` / `and`, the idiom `line = gets or return` is accepted. If the right operand,
        // after any parentheses are stripped, is a math expression, a call or a return, the
        // assignment is not reported.
        if (type == RubyTokenTypes.kOR || type == RubyTokenTypes.kAND) {
          final PsiElement rightOperand = RubyParenthesesExpressionUtil.getExpression(((RBoolBinExpression)parent).getRightOperand());
          if (rightOperand instanceof RMathBinExpressionImpl ||
              rightOperand instanceof RCall ||
              rightOperand instanceof RReturnStatement) {
            return;
          }
        }
      }
      // Reporting happens only when the nearest such ancestor is a boolean binary or negation
      // expression or a condition. Matching expressions, begin/end blocks and code blocks are
      // exempt. A parenthesised assignment counts only when the option is on.
      if (parent != null && !(parent instanceof RBoolMatchingExpression) &&
          !(parent instanceof RBeginEndBlockStatement) &&
          !(parent instanceof RCodeBlock) &&
          (!hasParenthesesAround || m_assignmentWithParentheses)
        ) {
        // With the option off, wrapping in parentheses silences the report, so that fix is
        // offered. With it on, parenthesised assignments are still reported, so only the `==` fix
        // makes sense.
        if (!m_assignmentWithParentheses) {
          registerProblem(assignmentExpression, RBundle.message("inspection.assignment.in.conditional"), new ConditionalFix(),
                          new AddParenthesesFix());
        }
        else {
          registerProblem(assignmentExpression, RBundle.message("inspection.assignment.in.conditional"), new ConditionalFix());
        }
      }
    }
  }

  private static class ConditionalFix extends RubyFix {
    @Override
    protected void doFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) throws IncorrectOperationException {
      final RAssignmentExpression expression = (RAssignmentExpression)descriptor.getPsiElement();
      final PsiElement operation = expression.getOperation();
      // Without an operator token there is nothing to swap, so the fix leaves the code unchanged.
      if (operation == null) return;
      final String text = "a == 1";
      // The "==" operator token is taken from a parsed sample comparison
      RPsiElement mockExpression = RubyElementFactory.createElementFromText(expression, text);
      // The node two siblings after the sample's first child is taken as the new operator. The
      // null checks make the fix do nothing if the sample parses into fewer nodes.
      final PsiElement first = mockExpression.getFirstChild();
      final PsiElement sibling = first.getNextSibling();
      if (sibling != null) {
        final PsiElement generatedOperation = sibling.getNextSibling();
        if (generatedOperation != null) {
          operation.replace(generatedOperation);
          // After the token swap the text reads `a == 1`, but the node is still an assignment, so
          // the text is parsed again to get a real comparison expression.
          expression.replace(RubyElementFactory.createExpressionFromText(expression, expression.getText()));
        }
      }
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("inspection.assignment.in.conditional.msg");
    }
  }

  private static class AddParenthesesFix extends RubyFix {
    @Override
    protected void doFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) throws IncorrectOperationException {
      final RAssignmentExpression assignment = (RAssignmentExpression)descriptor.getPsiElement();
      // The assignment is rebuilt from text with parentheses around it: `if a = gets` becomes `if
      // (a = gets)`, which the visitor skips while m_assignmentWithParentheses is false.
      final PsiElement newExpression = RubyElementFactory.createExpressionFromText(assignment, "(" + assignment.getText() + ")");
      assignment.replace(newExpression);
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("inspection.assignment.in.conditional.msg2");
    }
  }
}
