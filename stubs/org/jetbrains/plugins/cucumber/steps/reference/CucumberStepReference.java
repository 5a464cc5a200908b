// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.steps.reference.CucumberStepReference.
package org.jetbrains.plugins.cucumber.steps.reference;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;
import org.jetbrains.plugins.cucumber.steps.CucumberStepsIndex;

import java.util.List;

/** The reference of a step's text to the first step definition of its module that matches it. */
public class CucumberStepReference extends PsiReferenceBase<GherkinStep> {
  public CucumberStepReference(GherkinStep step, TextRange range) {
    super(step, range);
  }

  @Override
  public PsiElement resolve() {
    Module module = ModuleUtilCore.findModuleForPsiElement(myElement);
    if (module == null) return null;
    List<AbstractStepDefinition> definitions = CucumberStepsIndex.getInstance(myElement.getProject())
      .findStepDefinitions(myElement.getContainingFile(), module, myElement.getName());
    // Only the first match is given here; the plug-in's reference is poly-variant and resolves to
    // every match.
    return definitions.isEmpty() ? null : definitions.get(0).getElement();
  }
}
