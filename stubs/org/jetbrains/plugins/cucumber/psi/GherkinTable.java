// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinTable.
package org.jetbrains.plugins.cucumber.psi;

import java.util.List;

/** A table of "| a | b |" rows; the first row is the header. */
public interface GherkinTable extends GherkinPsiElement {
  GherkinTableRow getHeaderRow();

  List<GherkinTableRow> getDataRows();
}
