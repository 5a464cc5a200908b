// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinScenario.
package org.jetbrains.plugins.cucumber.psi;

/** A "Scenario:" or "Background:" section. */
public interface GherkinScenario extends GherkinStepsHolder {
  boolean isBackground();
}
