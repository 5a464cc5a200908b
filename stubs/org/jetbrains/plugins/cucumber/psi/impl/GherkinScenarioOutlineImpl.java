// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinScenarioOutlineImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinExamplesBlock;
import org.jetbrains.plugins.cucumber.psi.GherkinScenarioOutline;

import java.util.List;

public class GherkinScenarioOutlineImpl extends GherkinStepsHolderBase implements GherkinScenarioOutline {
  GherkinScenarioOutlineImpl(GherkinFileImpl file, int start, int end, String name) {
    super(file, start, end, name);
  }

  @Override
  public List<GherkinExamplesBlock> getExamplesBlocks() {
    return childrenOf(GherkinExamplesBlock.class);
  }
}
