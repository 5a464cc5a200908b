// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinStepsHolderBase.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

/** A section holding steps; the keyword is its first child. */
public abstract class GherkinStepsHolderBase extends GherkinPsiElementBase implements GherkinStepsHolder {
  private final String myName;

  GherkinStepsHolderBase(GherkinFileImpl file, int start, int end, String name) {
    super(file, start, end);
    myName = name;
  }

  @Override
  public String getScenarioName() {
    return myName;
  }

  @Override
  public String getScenarioKeyword() {
    GherkinKeywordImpl keyword = childOf(GherkinKeywordImpl.class);
    return keyword == null ? "" : keyword.getText();
  }

  @Override
  public GherkinStep[] getSteps() {
    return childrenOf(GherkinStep.class).toArray(new GherkinStep[0]);
  }
}
