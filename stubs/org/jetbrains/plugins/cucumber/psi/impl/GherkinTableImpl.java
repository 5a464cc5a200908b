// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinTableImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinTable;
import org.jetbrains.plugins.cucumber.psi.GherkinTableRow;

import java.util.List;

public class GherkinTableImpl extends GherkinPsiElementBase implements GherkinTable {
  GherkinTableImpl(GherkinFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public GherkinTableRow getHeaderRow() {
    return childOf(GherkinTableRow.class);
  }

  @Override
  public List<GherkinTableRow> getDataRows() {
    List<GherkinTableRow> rows = childrenOf(GherkinTableRow.class);
    return rows.isEmpty() ? rows : rows.subList(1, rows.size());
  }
}
