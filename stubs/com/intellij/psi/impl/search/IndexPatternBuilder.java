// Stand-in for the host platform's com.intellij.psi.impl.search.IndexPatternBuilder.
package com.intellij.psi.impl.search;

import com.intellij.lexer.Lexer;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/** Tells where a language's comments are, for the search of to-do patterns ("indexPatternBuilder"). */
public interface IndexPatternBuilder {
  Lexer getIndexingLexer(PsiFile file);

  TokenSet getCommentTokenSet(PsiFile file);

  int getCommentStartDelta(IElementType tokenType);

  int getCommentEndDelta(IElementType tokenType);
}
