/*
 * Reports each case statement that has no else branch and offers a quick fix that inserts one. The
 * visitor anchors the problem on the statement's first child, and the fix relies on that by
 * treating the anchor's parent as the case statement. The fix builds an else block and a
 * placeholder comment from parsed Ruby text. It adds the else block before the statement's last
 * child, then places the comment inside the newly added else block.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.caseblock;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

public class RubyCaseWithoutElseBlockInspection extends RubyInspection {
  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyCaseWithoutElseBlockVisitor(holder);
  }

  private static class RubyCaseWithoutElseBlockVisitor extends RubyInspectionVisitor {
    RubyCaseWithoutElseBlockVisitor(@NotNull ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRCaseStatement(RCaseStatement rCaseStatement) {
      RElseBlock elseBlock = rCaseStatement.getElseCase();
      if (elseBlock == null) {
        registerProblem(rCaseStatement.getFirstChild(), RBundle.message("inspection.case.without.else"), new AddElseBlockFix());
      }
    }
  }

  private static class AddElseBlockFix extends RubyFix {

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
      final PsiElement element = descriptor.getPsiElement();

      if (element.getParent() == null) {
        return;
      }
      // The cast holds because the problem is registered on the case statement's first child.
      final RCaseStatement rCaseStatement = (RCaseStatement)element.getParent();

      // A minimal case statement is parsed only to get an else block that can be copied into the
      // real statement.
      final RCaseStatement generatedCaseStatement = (RCaseStatement)RubyElementFactory.createElementFromText(element, "case\nelse\nend\n");

      final RPsiElement fromText =
        RubyElementFactory.createElementFromText(element, "begin \n# type code here\nend\n");
      // The comment is obtained by parsing a begin block around it. getChildrenOfType gives null
      // when nothing matches, hence both the null and the empty checks.
      final PsiComment[] suitableElements = PsiTreeUtil.getChildrenOfType(fromText, PsiComment.class);
      if (suitableElements == null || suitableElements.length == 0) {
        return;
      }
      PsiComment generatedComment = suitableElements[0];

      final RElseBlock caseStatement = generatedCaseStatement.getElseCase();
      if (caseStatement == null) {
        return;
      }
      // Inserted before the statement's last child. The else block is then looked up again from
      // the statement, so the comment goes into the block that is actually in the tree rather than
      // into the template.
      rCaseStatement.addBefore(caseStatement, rCaseStatement.getLastChild());

      RElseBlock elseStatement = rCaseStatement.getElseCase();
      if (elseStatement == null || elseStatement.getFirstChild() == null) {
        return;
      }
      PsiElement nextSibling = elseStatement.getFirstChild().getNextSibling();
      if (nextSibling == null) {
        return;
      }
      // The comment is anchored two siblings after the else block's first child. Each earlier step
      // that finds a missing element returns early, leaving the inserted else block without the
      // comment.
      elseStatement.addAfter(generatedComment, nextSibling.getNextSibling());
    }

    @Override
    public @NotNull String getFamilyName() {
      return RBundle.message("inspection.case.without.else.msg");
    }
  }
}
