package org.jetbrains.plugins.ruby.ruby.lang.psi.indexes;

import com.intellij.lexer.LayeredLexer;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.search.IndexPatternBuilder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RubyIndexPatternBuilder implements IndexPatternBuilder {
  public static final TokenSet COMMENTS = TokenSet.create(RubyTokenTypes.TLINE_COMMENT, RubyTokenTypes.tBLOCK_COMMENT);

  @Nullable
  @Override
  public Lexer getIndexingLexer(@NotNull PsiFile file) {
    if (file instanceof RFile) {
      try {
        // Layers are off only while the highlighting lexer is obtained; the finally block clears
        // the flag even if the factory throws, so later lexers are not affected.
        LayeredLexer.ourDisableLayersFlag.set(Boolean.TRUE);
        SyntaxHighlighter syntaxHighlighter =
            SyntaxHighlighterFactory.getSyntaxHighlighter(file.getLanguage(), file.getProject(), file.getVirtualFile());
        return syntaxHighlighter.getHighlightingLexer();
      } finally {
        LayeredLexer.ourDisableLayersFlag.set(null);
      }
    }
    return null;
  }

  @Nullable
  @Override
  public TokenSet getCommentTokenSet(@NotNull PsiFile file) {
    if (file instanceof RFile) {
      return COMMENTS;
    }
    return null;
  }

  @Override
  public int getCommentStartDelta(IElementType tokenType) {
    // Skips the leading # of a line comment and the six characters of =begin in a block comment;
    // other tokens start at offset 0.
    if (tokenType == RubyTokenTypes.TLINE_COMMENT) {
      return 1;
    }
    else if (tokenType == RubyTokenTypes.tBLOCK_COMMENT) {
      return 6;
    }
    return 0;
  }

  @Override
  public int getCommentEndDelta(IElementType tokenType) {
    // Trims the four characters of the closing =end, for block comments only.
    if (tokenType == RubyTokenTypes.tBLOCK_COMMENT) {
      return 4;
    }
    else {
      return 0;
    }
  }
}
