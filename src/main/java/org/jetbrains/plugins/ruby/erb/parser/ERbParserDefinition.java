/*
 * Tells the IDE platform how to lex and parse ERb files. It supplies the _ERbLexer and ERbParser,
 * the ERB_FILE root node type and an ERbFileImpl for each file view. It also declares which tokens
 * count as whitespace and comments, that no tokens are string literals, and when a line break is
 * forced between two neighbouring tokens.
 */
package org.jetbrains.plugins.ruby.erb.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.ERbElementTypes;
import org.jetbrains.plugins.ruby.erb.lexer._ERbLexer;
import org.jetbrains.plugins.ruby.erb.psi.ERbTokenTypes;
import org.jetbrains.plugins.ruby.erb.psi.impl.ERbFileImpl;

public class ERbParserDefinition implements ParserDefinition {

  /**
   * Built by getCommentTokens on its first call and reused on later calls.
   */
  private TokenSet myCommentTokens;

  @Override
  @NotNull
  public Lexer createLexer(Project project) {
    return new _ERbLexer();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return ERbElementTypes.ERB_FILE;
  }

  @Override
  @NotNull
  public TokenSet getWhitespaceTokens() {
    return ERbTokenTypes.RHTML_WHITE_SPACE_TOKENS;
  }

  @Override
  @NotNull
  public TokenSet getCommentTokens() {
    // Comments cover a whole RHTML comment element as well as the three ERb comment tokens: start,
    // characters and end.
    if (myCommentTokens == null) {
      myCommentTokens = TokenSet.create(ERbElementTypes.RHTML_COMMENT_ELEMENT, ERbTokenTypes.ERB_COMMENT_START,
                                        ERbTokenTypes.ERB_COMMENT_CHARACTERS, ERbTokenTypes.ERB_COMMENT_END);
    }
    return myCommentTokens;
  }

  @Override
  @NotNull
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  @NotNull
  public PsiParser createParser(Project project) {
    return new ERbParser();

  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new ERbFileImpl(viewProvider);
  }

  @Override
  public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    // A separator token on either side forces a line break between the pair, while every other
    // pair may be joined or split freely.
    if (ERbTokenTypes.RHTML_SEPARATORS.contains(left.getElementType()) || ERbTokenTypes.RHTML_SEPARATORS.contains(right.getElementType())) {
      return SpaceRequirements.MUST_LINE_BREAK;
    }
    return SpaceRequirements.MAY;
  }

  @Override
  @NotNull
  public PsiElement createElement(ASTNode node) {
    // Every call throws, so no PSI element is made through this definition.
    throw new UnsupportedOperationException("ERbParserDefinition#createElement called!");
  }
}
