// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinKeywordProvider.
package org.jetbrains.plugins.cucumber.psi;

/** The keywords of the Gherkin languages. */
public interface GherkinKeywordProvider {
  /** The English keyword that the given keyword of the given language stands for, or null. */
  String getBaseKeyword(String language, String keyword);

  boolean isStepKeyword(String keyword);

  /** The token type of a keyword ("Feature", "Given", ...) in the given language, or null. */
  GherkinElementType getTokenType(String language, String keyword);
}
