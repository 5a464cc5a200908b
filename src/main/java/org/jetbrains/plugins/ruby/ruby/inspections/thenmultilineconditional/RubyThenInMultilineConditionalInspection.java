/*
 * Flags a `then` keyword in an `if` or `unless` statement that spans more than one line, and
 * offers a quick fix that deletes it. The visitor sends both statement kinds to one shared check.
 * That check finds the token after the condition, compares the editor lines where the statement's
 * first and last children start, and reports the problem on the `then` token itself. The fix later
 * receives that same token back from the problem descriptor.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.thenmultilineconditional;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;

public class RubyThenInMultilineConditionalInspection extends RubyInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyThenInMultilineConditionalVisitor(holder);
  }

  private static class RubyThenInMultilineConditionalVisitor extends RubyInspectionVisitor {
    RubyThenInMultilineConditionalVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRIfStatement(RIfStatement ifStatement) {
      checkConditionalStatement(ifStatement);
    }

    @Override
    public void visitRUnlessStatement(RUnlessStatement rUnlessStatement) {
      checkConditionalStatement(rUnlessStatement);
    }

    /**
     * Skips exactly one sibling after the condition, so `then` must be the second sibling; any
     * other element there, or a missing one, means no report.
     */
    private void checkConditionalStatement(@NotNull RConditionalStatement conditionalStatement) {
      RCondition condition = conditionalStatement.getCondition();
      if (condition == null || condition.getNextSibling() == null) {
        return;
      }

      PsiElement element = condition.getNextSibling().getNextSibling();
      if (!isThenTokenType(element))
        return;

      // Uses the start offsets of the first and last children. For `if x then` on one line and
      // `end` two lines below, the lines differ and a problem is reported; in `if x then y end`
      // both start on one line and nothing is reported.
      int firstChildOffset = conditionalStatement.getFirstChild().getTextRange().getStartOffset();
      int lastChildOffset = conditionalStatement.getLastChild().getTextRange().getStartOffset();

      final PsiFile file = conditionalStatement.getContainingFile();
      if (file == null) return;

      // Offsets must be turned into line numbers through the editor document, so a statement
      // without a file or document is silently skipped.
      PsiDocumentManager manager = PsiDocumentManager.getInstance(file.getProject());
      Document document = manager.getDocument(file);
      if (document == null) return;

      if (document.getLineNumber(firstChildOffset) != document.getLineNumber(lastChildOffset)) {
        // The problem is anchored on the `then` token, which is the element the fix later deletes.
        registerProblem(
                element,
                RBundle.message("inspection.then.in.multiline.conditional"),
                new ThenInMultiLineConditionalFix()
        );
      }
    }
  }

  private static boolean isThenTokenType(PsiElement element) {
    return (
            element != null &&
                    element.getNode() != null &&
                    element.getNode().getElementType() == RubyTokenTypes.kTHEN
    );
  }

  private static class ThenInMultiLineConditionalFix extends RubyFix {
    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
      // The token type is checked again here, so only a `then` keyword is ever deleted; any other
      // element leaves the file unchanged.
      PsiElement element = descriptor.getPsiElement();
      if (!isThenTokenType(element))
        return;
      element.delete();
    }

    @NotNull
    public String getFamilyName() {
      return RBundle.message("inspection.then.in.multiline.conditional.msg");
    }
  }
}
