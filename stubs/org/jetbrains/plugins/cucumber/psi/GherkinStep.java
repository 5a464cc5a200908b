// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinStep.
package org.jetbrains.plugins.cucumber.psi;

/** A step: its keyword, its text and the doc string or table that follows it. */
public interface GherkinStep extends GherkinPsiElement {
  GherkinPsiElement getKeyword();

  /** The step's text after the keyword. */
  String getName();

  GherkinPystring getPystring();

  GherkinTable getTable();

  GherkinStepsHolder getStepHolder();
}
