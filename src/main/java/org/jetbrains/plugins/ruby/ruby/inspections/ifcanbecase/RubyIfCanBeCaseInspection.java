/*
 * Reports if statements that RubyCaseUtil finds could be rewritten as a case. The minimum number
 * of elsif branches is set by the user through an options panel. The visitor reads that threshold
 * from the enclosing inspection each time it checks a statement.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.ifcanbecase;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleIntegerFieldOptionsPanel;
import com.intellij.psi.PsiElementVisitor;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;

public class RubyIfCanBeCaseInspection extends RubyInspection {

  /**
   * Minimum elsif count passed to RubyCaseUtil; the options panel binds to it through the name
   * string "m_minimumBraces", so renaming the field means changing that string too.
   */
  public int m_minimumBraces = 3;

  @NotNull
  public JComponent createOptionsPanel() {
    return new SingleIntegerFieldOptionsPanel(RBundle.message("inspection.if.can.be.case.option"),
                                              this, "m_minimumBraces");
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        boolean isOnTheFly) {
    return new RubyIfCanBeCaseVisitor(holder);
  }

  private class RubyIfCanBeCaseVisitor extends RubyInspectionVisitor {
    RubyIfCanBeCaseVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRIfStatement(RIfStatement statement) {
      final RPsiElement expression = RubyCaseUtil.getSwitchExpression(statement, m_minimumBraces);
      if (expression != null) {
        // Only the statement's first child is highlighted, not the whole if.
        registerProblem(statement.getFirstChild(), RBundle.message("inspection.if.can.be.case"));
      }
    }
  }
}
