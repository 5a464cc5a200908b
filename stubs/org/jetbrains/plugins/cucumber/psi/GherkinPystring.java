// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinPystring.
package org.jetbrains.plugins.cucumber.psi;

/** A doc string: the lines between two """ (or ```) delimiters, delimiters included. */
public interface GherkinPystring extends GherkinPsiElement {
  /** The lines between the delimiters, with the opening delimiter's indentation removed. */
  String getContent();
}
