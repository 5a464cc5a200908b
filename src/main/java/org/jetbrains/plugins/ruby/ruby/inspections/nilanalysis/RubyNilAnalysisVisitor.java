/*
 * Warns when a method is called on a receiver that nil analysis says is definitely nil. Dot calls
 * reach the shared visitRReference check unless they use safe navigation. The check drops
 * receivers that are not expressions or whose name starts with '@', needs a control-flow holder,
 * requires a YES from the nil analysis, and skips calls the analyzer finds on NilClass before
 * reporting on the reference value.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.nilanalysis;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ThreeState;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ControlFlowHolder;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.NilAnalysisUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

public class RubyNilAnalysisVisitor extends RubyInspectionVisitor {

  public RubyNilAnalysisVisitor(final ProblemsHolder problemsHolder) {
    super(problemsHolder);
  }

  @Override
  public void visitRDotReference(RDotReference rDotReference) {
    // A nil receiver is expected behind &., so these calls never reach the nil report below.
    if (rDotReference.isSafeNavigation()) {
      return;
    }
    visitRReference(rDotReference);
  }

  @Override
  public void visitRReference(RReference rReference) {
    final RPsiElement receiver = rReference.getReceiver();
    if (!(receiver instanceof RExpression)) {
      return;
    }

    final RExpression rPsiVariable = (RExpression) receiver;

    // ignore instance variables
    final String pvName = rPsiVariable.getName();
    // The '@' test also skips class variables, whose names start with '@@'.
    if (StringUtil.startsWithChar(pvName, '@')) {
      return;
    }

    ControlFlowHolder controlFlowHolder = TypeInferenceContext.getControlFlowHolder(rPsiVariable);

    // Without a control-flow holder the nil analysis has nothing to run on, so no warning is
    // given.
    if (controlFlowHolder == null) {
      return;
    }

    final Project project = rReference.getProject();
    final ThreeState nilAnalysisResult = NilAnalysisUtil.getCanBeNil(rPsiVariable, controlFlowHolder);
    if (nilAnalysisResult != ThreeState.YES) {
      // receiver is not known to be nil here
      return;
    }

    final String commandName = rReference.getCommand();
    // A call with no command name, or one isClassMethod finds defined on NilClass, does not fail
    // on nil and is not reported.
    if (commandName == null || NilAnalysisUtil.isClassMethod(project, "NilClass", commandName)) {
      return;
    }

    RPsiElement value = rReference.getValue();
    assert value != null;
    // The warning is placed on the reference value and quotes that element's source text.
    registerProblem(
        value,
        RBundle.message("inspection.nilanalysis.warning", value.getText())
    );
  }
}
