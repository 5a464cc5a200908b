// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinTableRowImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinTableCell;
import org.jetbrains.plugins.cucumber.psi.GherkinTableRow;

import java.util.List;

public class GherkinTableRowImpl extends GherkinPsiElementBase implements GherkinTableRow {
  GherkinTableRowImpl(GherkinFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public List<GherkinTableCell> getPsiCells() {
    return childrenOf(GherkinTableCell.class);
  }
}
