// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinExamplesBlockImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinExamplesBlock;
import org.jetbrains.plugins.cucumber.psi.GherkinTable;

public class GherkinExamplesBlockImpl extends GherkinPsiElementBase implements GherkinExamplesBlock {
  GherkinExamplesBlockImpl(GherkinFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public GherkinTable getTable() {
    return childOf(GherkinTable.class);
  }
}
