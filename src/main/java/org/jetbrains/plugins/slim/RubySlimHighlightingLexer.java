/*
 * Builds the highlighting lexer for Slim files with embedded Ruby, nested to any depth. The base
 * Slim lexer's RUBY_IN_SLIM_CODE tokens are re-lexed by a RubySlimLexer over the Ruby highlighting
 * lexer. Inside that layer, each embedded Slim token is re-lexed by a new
 * RubySlimHighlightingLexer, so Slim and Ruby can alternate.
 */
package org.jetbrains.plugins.slim;

import com.intellij.embedding.LazyDelegateLexer;
import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlightingLexerAdapter;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.slim.lexer.SlimLexer;
import org.jetbrains.plugins.slim.psi.EmbeddedSlimElementType;
import org.jetbrains.plugins.slim.psi.SlimLanguageLevel;

public class RubySlimHighlightingLexer extends LayeredLexer {

  public RubySlimHighlightingLexer() {
    super(new SlimLexer(SlimLanguageLevel.DEFAULT, true));

    final Lexer rubyLexer = new RubyHighlightingLexerAdapter(new RubyLexer(LanguageLevel.DEFAULT));

    registerSelfStoppingLayer(
      new MyRecursiveDelegate(new RubySlimLexer(rubyLexer)),
      new IElementType[]{RubyInSlimEmbeddedElementType.RUBY_IN_SLIM_CODE},
      IElementType.EMPTY_ARRAY);
  }

  private static class MyRecursiveDelegate extends LayeredLexer {

    MyRecursiveDelegate(Lexer delegate) {
      super(delegate);
      registerSelfStoppingLayer(new LazyDelegateLexer() {
                                  @Override
                                  protected Lexer createDelegate() {
                                    return new RubySlimHighlightingLexer();
                                  }
                                },
                                new IElementType[]{EmbeddedSlimElementType.INSTANCE},
                                IElementType.EMPTY_ARRAY);
    }
  }
}
