/*
 * Wires Puppet parsing into the platform: the lexer splits text into tokens, the parser builds the
 * AST under a stub file node, and createElement wraps each AST node in PSI. It gives the four
 * bracketed node kinds the block class and every other node a generic wrapper. The comment and
 * string token sets come from PuppetTokenTypeSets, and createFile makes the PuppetFile root.
 */
package com.intellij.lang.puppet.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lang.puppet.PuppetLanguage;
import com.intellij.lang.puppet.PuppetParser;
import com.intellij.lang.puppet.PuppetTokenTypes;
import com.intellij.lang.puppet.lexer.PuppetLexer;
import com.intellij.lang.puppet.lexer.PuppetTokenTypeSets;
import com.intellij.lang.puppet.psi.impl.PsiPuppetBlockImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class PuppetParserDefinition implements ParserDefinition {
  /**
   * A stub file element type, so the file node can carry a stub tree; one static instance serves
   * every parsed file.
   */
  private static final IFileElementType FILE = new IStubFileElementType("PUPPET_FILE", PuppetLanguage.INSTANCE);
  /**
   * Node types whose PSI is PsiPuppetBlockImpl: blocks, hashes, arrays and parenthesized
   * expression lists.
   */
  private static final TokenSet BLOCKS = TokenSet.create(PuppetTokenTypes.BLOCK, PuppetTokenTypes.HASH,
                                                         PuppetTokenTypes.ARRAY,
                                                         PuppetTokenTypes.PARENTHESIZED_EXPRESSIONS_LIST_BLOCK);

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    return new PuppetLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new PuppetParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return PuppetTokenTypeSets.COMMENTS;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return PuppetTokenTypeSets.STRINGS;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    // Any node type outside BLOCKS gets a plain ASTWrapperPsiElement, so adding a type to BLOCKS
    // is all it takes to give it block PSI.
    if (BLOCKS.contains(node.getElementType())) {
      return new PsiPuppetBlockImpl(node);
    }
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new PuppetFile(viewProvider);
  }
}
