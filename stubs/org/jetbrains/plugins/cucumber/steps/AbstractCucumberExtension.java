// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.steps.AbstractCucumberExtension.
package org.jetbrains.plugins.cucumber.steps;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.BDDFrameworkType;
import org.jetbrains.plugins.cucumber.StepDefinitionCreator;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

import java.util.Collection;
import java.util.List;

/**
 * Joins a language's step definitions to Gherkin files. Each extension made is known to
 * CucumberStepsIndex, which asks them all for step definitions.
 */
public abstract class AbstractCucumberExtension {
  protected AbstractCucumberExtension() {
    // This stub registers each extension on creation; the plug-in finds extensions through its
    // extension point instead.
    CucumberStepsIndex.register(this);
  }

  public abstract boolean isStepLikeFile(PsiElement child, PsiElement parent);

  public abstract boolean isWritableStepLikeFile(PsiElement child, PsiElement parent);

  public abstract BDDFrameworkType getStepFileType();

  public abstract StepDefinitionCreator getStepDefinitionCreator();

  /** The text of a step, for a Gherkin step; other elements have none here. */
  public String getStepName(PsiElement step) {
    return step instanceof GherkinStep ? ((GherkinStep)step).getName() : null;
  }

  public abstract List<AbstractStepDefinition> loadStepsFor(PsiFile featureFile, Module module);

  public abstract Collection<? extends PsiFile> getStepDefinitionContainers(GherkinFile file);

  public boolean isGherkin6Supported(Module module) {
    return false;
  }
}
