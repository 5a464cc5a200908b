// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinTableRow.
package org.jetbrains.plugins.cucumber.psi;

import java.util.List;

/** One row of a table. */
public interface GherkinTableRow extends GherkinPsiElement {
  List<GherkinTableCell> getPsiCells();
}
