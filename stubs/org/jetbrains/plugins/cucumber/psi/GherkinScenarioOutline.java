// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinScenarioOutline.
package org.jetbrains.plugins.cucumber.psi;

import java.util.List;

/** A "Scenario Outline:" section with its examples. */
public interface GherkinScenarioOutline extends GherkinStepsHolder {
  List<GherkinExamplesBlock> getExamplesBlocks();
}
