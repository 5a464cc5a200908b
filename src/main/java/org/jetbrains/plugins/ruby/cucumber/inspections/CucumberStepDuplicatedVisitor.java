/*
 * Flags a Ruby Cucumber step definition when CucumberUtil returns more than one matching step
 * definition for the do-block call, and marks the call's argument list with the duplicate message.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

import com.intellij.codeInspection.ProblemsHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class CucumberStepDuplicatedVisitor extends RubyInspectionVisitor {

  public CucumberStepDuplicatedVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  @Override
  public void visitRDoBlockCall(@NotNull RDoBlockCall rDoBlockCall) {
    if (CucumberUtil.isCucumberStepDefinition(rDoBlockCall.getCall())) {
      RCall call = (RCall)rDoBlockCall.getCall();

      final List<AbstractStepDefinition> stepDefinitionList = CucumberUtil.getSameStepDefinitionList(rDoBlockCall);
      // More than one entry counts as a duplicate; a list with zero or one entries is not
      // reported.
      final boolean duplicated = stepDefinitionList.size() > 1;

      if (duplicated) {
        registerProblem(call.getCallArguments(), RBundle.message("inspection.duplicate.step.definition.message"));
      }
    }
  }
}
