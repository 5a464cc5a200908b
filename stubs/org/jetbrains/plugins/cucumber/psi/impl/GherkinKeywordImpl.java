// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinKeywordImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinElementType;

/** A keyword leaf, such as "Feature" or "Given", without its colon. */
public class GherkinKeywordImpl extends GherkinPsiElementBase {
  private final GherkinElementType myType;

  GherkinKeywordImpl(GherkinFileImpl file, int start, int end, GherkinElementType type) {
    super(file, start, end);
    myType = type;
  }

  public GherkinElementType getElementType() {
    return myType;
  }
}
