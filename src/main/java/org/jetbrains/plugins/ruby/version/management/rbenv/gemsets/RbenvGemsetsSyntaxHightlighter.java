/*
 * Highlights gemsets files in the editor. It lexes them with the gemset lexer but maps every token
 * type to no text attributes.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class RbenvGemsetsSyntaxHightlighter implements SyntaxHighlighter {
  @NotNull
  public Lexer getHighlightingLexer() {
    return new RbenvGemsetLexer();
  }

  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // Empty for every token type, so the highlighter adds no colors, even though the text is still
    // lexed.
    return TextAttributesKey.EMPTY_ARRAY;
  }

}
