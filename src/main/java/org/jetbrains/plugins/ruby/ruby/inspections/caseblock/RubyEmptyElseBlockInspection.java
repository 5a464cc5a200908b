/*
 * Reports an else branch of a case statement that contains nothing, anchoring the problem on the
 * branch's first child. A single option, bound by field name to a checkbox, decides whether a
 * comment alone keeps the branch from counting as empty.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.caseblock;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

public class RubyEmptyElseBlockInspection extends RubyInspection {
  /**
   * When true, a comment in the else branch makes it non-empty. The checkbox panel finds this
   * field through its name string, so renaming the field breaks the option.
   */
  public boolean m_includeComments = true;

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyEmptyElseBlockVisitor(holder);
  }

  @Override
  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel("Ignore 'else' blocks with comments", this, "m_includeComments");
  }

  /**
   * Non-static so the visitor can read the enclosing inspection's m_includeComments setting.
   */
  private class RubyEmptyElseBlockVisitor extends RubyInspectionVisitor {

    RubyEmptyElseBlockVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRCaseStatement(RCaseStatement rCaseStatement) {
      RElseBlock elseBlock = rCaseStatement.getElseCase();
      if (elseBlock != null && isElseBlockEmpty(elseBlock)) {
        registerProblem(elseBlock.getFirstChild(), RBundle.message("inspection.empty.else.block"));
      }
    }

    private boolean isElseBlockEmpty(RElseBlock elseBlock) {
      if (m_includeComments) {
        // Walks the branch's direct AST children. A comment node, or a compound statement node
        // that has any child, ends the scan as non-empty. Because && binds tighter than ||, the
        // child check applies only to compound statements.
        ASTNode element = elseBlock.getNode().getFirstChildNode();
        while (element != null) {
          if ((element instanceof PsiComment) ||
              (element.getElementType() == RubyElementTypes.COMPOUND_STATEMENT) &&
              (element.getFirstChildNode() != null)) {
            return false;
          }
          element = element.getTreeNext();
        }
        return true;
      }
      else {
        // Only the body's statements count here, so a branch holding just a comment is reported as
        // empty.
        List<RPsiElement> statements = elseBlock.getBody().getStatements();
        return statements.size() == 0;
      }
    }
  }
}
