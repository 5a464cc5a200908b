// Stand-in for the host platform's com.intellij.lang.LanguageParserDefinitions.
package com.intellij.lang;

/** The parser definitions registered per language ("lang.parserDefinition"). */
public class LanguageParserDefinitions extends LanguageExtension<ParserDefinition> {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private LanguageParserDefinitions() {
    super("com.intellij.lang.parserDefinition");
  }
}
