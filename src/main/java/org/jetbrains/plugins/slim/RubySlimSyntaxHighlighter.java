/*
 * Highlights Slim with embedded Ruby by returning a new RubySlimHighlightingLexer from each
 * getHighlightingLexer call.
 */
package org.jetbrains.plugins.slim;

import com.intellij.lexer.Lexer;

import org.jetbrains.annotations.NotNull;

public class RubySlimSyntaxHighlighter extends SlimSyntaxHighlighter {

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    return new RubySlimHighlightingLexer();
  }
}
