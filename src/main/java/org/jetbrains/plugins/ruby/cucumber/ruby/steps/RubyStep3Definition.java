/*
 * Turns a step definition's pattern from a Cucumber expression into a regular expression, using
 * the parameter types known to the call's module. The base class still finds the step call and
 * caches the result; only the pattern text is changed here.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby.steps;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.ParameterTypeManager;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyStep3Definition extends RubyStepDefinition {
  public RubyStep3Definition(PsiElement element) {
    super(element);
  }

  @Nullable
  @Override
  protected String getStepPattern(@NotNull RCall call) {
    // If the base class finds no pattern, null is returned and no conversion is tried.
    String result = super.getStepPattern(call);
    if (result != null) {
      // Parameter types are looked up per module, so a call outside any module keeps its raw,
      // unconverted pattern text.
      final Module module = ModuleUtilCore.findModuleForPsiElement(call);
      if (module != null) {
        final ParameterTypeManager parameterTypeManager = CucumberUtil.getAllParameterTypes(module);
        result = org.jetbrains.plugins.cucumber.CucumberUtil.buildRegexpFromCucumberExpression(result, parameterTypeManager);
      }
    }
    return result;
  }
}
