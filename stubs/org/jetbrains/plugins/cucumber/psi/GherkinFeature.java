// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinFeature.
package org.jetbrains.plugins.cucumber.psi;

/** A "Feature:" section: its name and the scenarios under it (those of its rules included). */
public interface GherkinFeature extends GherkinPsiElement {
  String getFeatureName();

  GherkinStepsHolder[] getScenarios();
}
