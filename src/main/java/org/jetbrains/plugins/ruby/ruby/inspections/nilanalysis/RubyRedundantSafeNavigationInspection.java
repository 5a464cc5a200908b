/*
 * Reports safe-navigation calls whose receiver nil analysis proves is never nil, and offers a fix
 * that turns the &. into a plain dot. The visitor keeps only &. references that have an expression
 * receiver, a command and a control-flow holder, then registers the problem on the dot reference
 * itself when the analysis answers NO. The fix reads that same element back from the problem
 * descriptor, rebuilds the call text with a plain dot, parses it into a new element and swaps it
 * in.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.nilanalysis;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.NilAnalysisUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

public class RubyRedundantSafeNavigationInspection extends RubyInspection {

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    return new RubyInspectionVisitor(holder) {
      @Override
      public void visitRDotReference(RDotReference rDotReference) {
        if (!rDotReference.isSafeNavigation()) return;

        final RPsiElement receiver = rDotReference.getReceiver();

        // Rejecting a missing command here is what lets the fix later assert that the command is
        // non-null.
        if (!(receiver instanceof RExpression) || rDotReference.getPsiCommand() == null) {
          return;
        }

        final RExpression rPsiVariable = (RExpression) receiver;
        final ControlFlowHolder controlFlowHolder = TypeInferenceContext.getControlFlowHolder(rPsiVariable);

        if (controlFlowHolder == null) {
          return;
        }

        // Only a definite NO is reported; YES or an unknown result leaves the &. in place, since
        // it may guard a real nil.
        if (NilAnalysisUtil.getCanBeNil(receiver, controlFlowHolder) == ThreeState.NO) {
          registerProblem(
              rDotReference,
              RBundle.message("inspection.redundant.safe.navigation.warning"),
              new RubyRedundantSafeNavigationFix()
          );
        }
      }
    };
  }

  @NotNull
  @Override
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  /**
   * Replaces the flagged reference with one parsed from its receiver and command joined by a plain
   * dot.
   */
  public static class RubyRedundantSafeNavigationFix extends RubyFix {

    @Override
    protected void doFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor)
        throws IncorrectOperationException {
      // The cast holds because the problem was registered on the RDotReference, not on a child
      // element.
      final RDotReference dotReference = (RDotReference) descriptor.getPsiElement();

      final RDotReference rubyDotReference = deleteSafeNavigation(dotReference);
      dotReference.replace(rubyDotReference);
    }

    @NotNull
    @Override
    public String getFamilyName() {
      return RBundle.message("inspection.redundant.safe.navigation.message");
    }

    @NotNull
    private static RDotReference deleteSafeNavigation(@NotNull RDotReference element) {
      final RPsiElement receiver = element.getReceiver();
      final RPsiElement command = (RPsiElement) element.getPsiCommand();

      assert receiver != null;
      assert command != null;

      // For a&.b this builds the text a.b, copying the receiver and command source exactly as
      // written.
      final String replacedText = receiver.getText() + "." + command.getText();

      // The original element is passed to the factory along with the text, and the parsed result
      // is cast back to RDotReference before replacement.
      return (RDotReference) RubyElementFactory.createElementFromText(element, replacedText);
    }
  }
}
