// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinTableCellImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinTableCell;

public class GherkinTableCellImpl extends GherkinPsiElementBase implements GherkinTableCell {
  GherkinTableCellImpl(GherkinFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public String getName() {
    return getText().replace("\\|", "|").replace("\\n", "\n").replace("\\\\", "\\");
  }
}
