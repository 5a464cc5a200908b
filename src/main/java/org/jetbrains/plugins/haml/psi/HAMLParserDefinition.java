package org.jetbrains.plugins.haml.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.haml.lexer.HAMLLexer;
import org.jetbrains.plugins.haml.psi.impl.HAMLFileImpl;

/**
 * HAML files: each tag line, with the lines indented deeper under it, makes a tag element; a
 * comment line with its block makes a comment element; other lines stay flat at their place.
 */
public class HAMLParserDefinition implements ParserDefinition, HAMLTokenTypes, HAMLElementTypes {
  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new HAMLLexer();
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return (root, builder) -> {
      PsiBuilder.Marker file = builder.mark();
      parseBlock(builder, -1);
      file.done(root);
      return builder.getTreeBuilt();
    };
  }

  /** The lines indented deeper than the parent's. */
  private static void parseBlock(PsiBuilder builder, int parentIndent) {
    while (!builder.eof()) {
      if (builder.getTokenType() == EOL || builder.getTokenType() == INDENT && builder.lookAhead(1) == EOL) {
        builder.advanceLexer();
        continue;
      }
      int indent = builder.getTokenType() == INDENT ? builder.getTokenText().length() : 0;
      if (indent <= parentIndent) return;
      if (builder.getTokenType() == INDENT) builder.advanceLexer();
      PsiBuilder.Marker line = builder.mark();
      boolean tag = builder.getTokenType() == TAG || builder.getTokenType() == CLASS || builder.getTokenType() == ID;
      boolean comment = builder.getTokenType() == COMMENT;
      while (!builder.eof() && builder.getTokenType() != EOL) builder.advanceLexer();
      if (!builder.eof()) builder.advanceLexer();
      parseBlock(builder, indent);
      if (tag) line.done(HAML_TAG);
      else if (comment) line.done(HAML_COMMENT);
      else line.drop();
    }
  }

  @Override
  public IFileElementType getFileNodeType() {
    return HAML_FILE;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    return TokenSet.create(TokenType.WHITE_SPACE);
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new HAMLFileImpl(viewProvider);
  }
}
