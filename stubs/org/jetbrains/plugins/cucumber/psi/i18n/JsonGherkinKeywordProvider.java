// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider.
package org.jetbrains.plugins.cucumber.psi.i18n;

import org.jetbrains.plugins.cucumber.psi.GherkinElementType;
import org.jetbrains.plugins.cucumber.psi.GherkinKeywordProvider;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The keyword table; the stand-in knows the English keywords, which every language falls back to. */
public class JsonGherkinKeywordProvider implements GherkinKeywordProvider {
  private static final JsonGherkinKeywordProvider INSTANCE = new JsonGherkinKeywordProvider();

  /** Keyword as written to its English base keyword and token type; longer keywords first. */
  private final Map<String, String> myBase = new LinkedHashMap<>();
  private final Map<String, GherkinElementType> myTypes = new LinkedHashMap<>();

  private JsonGherkinKeywordProvider() {
    add("Scenario Outline", "Scenario Outline", GherkinTokenTypes.SCENARIO_OUTLINE_KEYWORD);
    add("Scenario Template", "Scenario Outline", GherkinTokenTypes.SCENARIO_OUTLINE_KEYWORD);
    add("Feature", "Feature", GherkinTokenTypes.FEATURE_KEYWORD);
    add("Business Need", "Feature", GherkinTokenTypes.FEATURE_KEYWORD);
    add("Ability", "Feature", GherkinTokenTypes.FEATURE_KEYWORD);
    add("Rule", "Rule", GherkinTokenTypes.RULE_KEYWORD);
    add("Background", "Background", GherkinTokenTypes.BACKGROUND_KEYWORD);
    add("Scenario", "Scenario", GherkinTokenTypes.SCENARIO_KEYWORD);
    add("Example", "Scenario", GherkinTokenTypes.SCENARIO_KEYWORD);
    add("Examples", "Examples", GherkinTokenTypes.EXAMPLES_KEYWORD);
    add("Scenarios", "Examples", GherkinTokenTypes.EXAMPLES_KEYWORD);
    for (String step : new String[]{"Given", "When", "Then", "And", "But", "*"}) {
      add(step, step, GherkinTokenTypes.STEP_KEYWORD);
    }
  }

  private void add(String keyword, String base, GherkinElementType type) {
    myBase.put(keyword, base);
    myTypes.put(keyword, type);
  }

  public static GherkinKeywordProvider getKeywordProvider() {
    return INSTANCE;
  }

  /**
   * The language argument is ignored here and in getTokenType, so only the English keywords above
   * are ever known, unlike the plug-in's provider, which keeps a keyword table for each Gherkin
   * language.
   */
  @Override
  public String getBaseKeyword(String language, String keyword) {
    return keyword == null ? null : myBase.get(keyword.trim());
  }

  @Override
  public boolean isStepKeyword(String keyword) {
    return getTokenType("en", keyword) == GherkinTokenTypes.STEP_KEYWORD;
  }

  @Override
  public GherkinElementType getTokenType(String language, String keyword) {
    return keyword == null ? null : myTypes.get(keyword.trim());
  }

  /** The keywords, longest first, for reading lines. */
  public Iterable<String> getKeywords() {
    return myBase.keySet();
  }
}
