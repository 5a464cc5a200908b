// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinScenarioImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinScenario;

public class GherkinScenarioImpl extends GherkinStepsHolderBase implements GherkinScenario {
  private final boolean myBackground;

  GherkinScenarioImpl(GherkinFileImpl file, int start, int end, String name, boolean background) {
    super(file, start, end, name);
    myBackground = background;
  }

  @Override
  public boolean isBackground() {
    return myBackground;
  }
}
