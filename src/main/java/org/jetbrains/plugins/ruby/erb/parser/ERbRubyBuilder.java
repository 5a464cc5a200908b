/*
 * A Ruby parse builder for ERb input that prefixes each error message with a Ruby marker and also
 * tolerates ERb element types as error tokens.
 */
package org.jetbrains.plugins.ruby.erb.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.IERbElementType;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilderImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class ERbRubyBuilder extends RBuilderImpl {

  public ERbRubyBuilder(@NotNull PsiBuilder psiBuilder, LanguageLevel rubyLanguageLevel) {
    super(psiBuilder, rubyLanguageLevel);
  }

  /**
   * The "[RUBY] " prefix marks each reported message as coming from the Ruby parse.
   */
  public void error(@NotNull String error) {
    super.error("[RUBY] " + error);
  }

  /**
   * Any IERbElementType token is accepted, in addition to those the base builder accepts.
   */
  public boolean isAcceptableErrorToken(IElementType tokenType) {
    return tokenType instanceof IERbElementType || super.isAcceptableErrorToken(tokenType);
  }

}
