// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinLanguage.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;

/** The Gherkin language of .feature files. */
public class GherkinLanguage extends Language {
  public static final GherkinLanguage INSTANCE = new GherkinLanguage();

  static {
    LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new GherkinParserDefinition());
  }

  private GherkinLanguage() {
    super("Gherkin");
  }
}
