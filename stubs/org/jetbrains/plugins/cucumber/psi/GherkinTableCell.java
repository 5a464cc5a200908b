// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinTableCell.
package org.jetbrains.plugins.cucumber.psi;

/** One cell of a table row. */
public interface GherkinTableCell extends GherkinPsiElement {
  /** The cell's text without surrounding blanks, with "\|" read as "|". */
  String getName();
}
