/*
 * A Ruby parser for code embedded in HAML. It reuses RubyParser, except that createBuilder
 * supplies a HAMLRubyBuilder, which applies HAML indentation rules to scopes and tokens.
 */
package org.jetbrains.plugins.haml.ruby.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class HAMLRubyParser extends RubyParser implements PsiParser {
  public HAMLRubyParser(LanguageLevel languageLevel) {
    super(languageLevel);
  }

  @Override
  protected RBuilderImpl createBuilder(@NotNull PsiBuilder builder) {
    return new HAMLRubyBuilder(builder, myLanguageLevel);
  }
}
