// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.tree.IElementType;

import java.util.Set;

/** The token types of the keywords; a keyword leaf's type is one of these. */
public interface GherkinTokenTypes {
  GherkinElementType FEATURE_KEYWORD = new GherkinElementType("FEATURE_KEYWORD");
  GherkinElementType RULE_KEYWORD = new GherkinElementType("RULE_KEYWORD");
  GherkinElementType BACKGROUND_KEYWORD = new GherkinElementType("BACKGROUND_KEYWORD");
  /**
   * Keyword types only, unlike the plug-in's full token set.
   */
  GherkinElementType SCENARIO_KEYWORD = new GherkinElementType("SCENARIO_KEYWORD");
  GherkinElementType SCENARIO_OUTLINE_KEYWORD = new GherkinElementType("SCENARIO_OUTLINE_KEYWORD");
  GherkinElementType EXAMPLES_KEYWORD = new GherkinElementType("EXAMPLES_KEYWORD");
  GherkinElementType STEP_KEYWORD = new GherkinElementType("STEP_KEYWORD");

  Set<IElementType> SCENARIOS_KEYWORDS = Set.of(SCENARIO_KEYWORD, SCENARIO_OUTLINE_KEYWORD);
}
