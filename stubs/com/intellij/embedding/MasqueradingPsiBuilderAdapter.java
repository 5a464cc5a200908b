// Stand-in for the host platform's com.intellij.embedding.MasqueradingPsiBuilderAdapter.
package com.intellij.embedding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

/** A builder over a masquerading lexer: the parser gets the masque types, the tree the real tokens. */
public class MasqueradingPsiBuilderAdapter extends PsiBuilderImpl {
  public MasqueradingPsiBuilderAdapter(Project project, ParserDefinition parserDefinition, MasqueradingLexer lexer,
                                       ASTNode chameleon, CharSequence text) {
    super(project, parserDefinition, lexer, chameleon, text);
  }

  @Override
  protected IElementType parserTokenType(Lexer lexer) {
    return lexer instanceof MasqueradingLexer masquerading ? masquerading.getMasqueTokenType() : lexer.getTokenType();
  }
}
