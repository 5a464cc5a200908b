/*
 * Registers the warning-level, enabled-by-default inspection that checks whether a Ruby Cucumber
 * step definition's block parameter count fits its regexp groups. Each run gets a new
 * CucumberStepDefinitionParameterVisitor bound to the problems holder, whether or not it runs on
 * the fly.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class CucumberStepDefinitionParameterInspection extends RubyInspection {
  @NotNull
  @Override
  public String getShortName() {
    return "CucumberStepDefinitionParameter";
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new CucumberStepDefinitionParameterVisitor(holder);
  }

  @NotNull
  @Override
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }
}
