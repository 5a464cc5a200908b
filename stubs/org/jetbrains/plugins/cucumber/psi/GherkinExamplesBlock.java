// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinExamplesBlock.
package org.jetbrains.plugins.cucumber.psi;

/** An "Examples:" block of a scenario outline. */
public interface GherkinExamplesBlock extends GherkinPsiElement {
  GherkinTable getTable();
}
