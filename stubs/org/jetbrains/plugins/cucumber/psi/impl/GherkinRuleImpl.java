// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinRuleImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

/** A "Rule:" section of a feature; it holds scenarios. */
public class GherkinRuleImpl extends GherkinPsiElementBase {
  private final String myName;

  GherkinRuleImpl(GherkinFileImpl file, int start, int end, String name) {
    super(file, start, end);
    myName = name;
  }
}
