/*
 * Registers the enabled-by-default inspection CucumberDuplicatedStep, shown at error level, which
 * flags Ruby Cucumber step definitions that duplicate others. Each run creates a
 * CucumberStepDuplicatedVisitor on the given problems holder and ignores the on-the-fly flag.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

@SuppressWarnings({"MethodOverridesStaticMethodOfSuperclass", "AssignmentToStaticFieldFromInstanceMethod"})
public class CucumberStepDuplicatedInspection extends RubyInspection {

  @NotNull
  @Override
  public String getShortName() {
    return "CucumberDuplicatedStep";
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new CucumberStepDuplicatedVisitor(holder);
  }

  @NotNull
  @Override
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }


  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

}
