// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder.
package org.jetbrains.plugins.cucumber.psi;

/** A section that holds steps: a background, a scenario or a scenario outline. */
public interface GherkinStepsHolder extends GherkinPsiElement {
  /** The title after the keyword's colon. */
  String getScenarioName();

  /** The keyword as written, such as "Scenario Outline". */
  String getScenarioKeyword();

  GherkinStep[] getSteps();
}
