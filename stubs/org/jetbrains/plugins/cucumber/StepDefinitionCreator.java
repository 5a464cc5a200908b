// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.StepDefinitionCreator.
package org.jetbrains.plugins.cucumber;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;

/** Creates step definitions, and the files that hold them, for steps that have none. */
public interface StepDefinitionCreator {
  PsiFile createStepDefinitionContainer(PsiDirectory dir, String name);

  boolean createStepDefinition(GherkinStep step, PsiFile file, boolean withTemplate);

  boolean validateNewStepDefinitionFileName(Project project, String fileName);

  String getDefaultStepFileName(GherkinStep step);
}
