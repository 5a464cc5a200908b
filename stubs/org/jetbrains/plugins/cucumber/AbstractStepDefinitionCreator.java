// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.AbstractStepDefinitionCreator.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

/** A step definition creator with the plain defaults. */
public abstract class AbstractStepDefinitionCreator implements StepDefinitionCreator {
  @Override
  public boolean validateNewStepDefinitionFileName(Project project, String fileName) {
    return true;
  }

  @Override
  public String getDefaultStepFileName(GherkinStep step) {
    return "StepDef";
  }

  /**
   * Finishes the live templates open in the file's editors before a new definition is written.
   * The stand-in host runs no live templates, so there is none to finish.
   */
  protected static void closeActiveTemplateBuilders(PsiFile file) {
  }
}
