/*
 * Runs the Ruby parser over ERb content by swapping in an ERbRubyBuilder, so the Ruby parse gets
 * its error prefix and tolerates ERb tokens.
 */
package org.jetbrains.plugins.ruby.erb.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class ERbRubyParser extends RubyParser implements PsiParser {

  public ERbRubyParser(LanguageLevel rubyLanguageLevel) {
    super(rubyLanguageLevel);
  }

  /**
   * Passes the parser's stored language level on to the builder.
   */
  protected RBuilderImpl createBuilder(@NotNull PsiBuilder builder) {
    return new ERbRubyBuilder(builder, myLanguageLevel);
  }
}
