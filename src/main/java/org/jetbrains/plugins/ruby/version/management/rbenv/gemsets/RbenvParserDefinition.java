/*
 * Connects the gemsets language to the platform's parsing pipeline. The gemset lexer splits the
 * text into tokens. The gemset config parser then builds an AST rooted at the FILE node type, and
 * createElement maps each AST node to its PSI class. Whitespace tokens come from the token types'
 * WHITE_SPACES set, while no tokens are treated as comments or string literals. The file itself
 * becomes a RbenvGemsetsFileImpl.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RbenvParserDefinition implements ParserDefinition {

  @NotNull
  public Lexer createLexer(Project project) {
    return new RbenvGemsetLexer();
  }

  @Override
  public PsiParser createParser(Project project) {
    return new RbenvGemsetConfigParser();
  }

  @Override
  public IFileElementType getFileNodeType() {
    return RbenvGemsetTokenTypes.FILE;
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    return RbenvGemsetTokenTypes.WHITE_SPACES;
  }

  @NotNull
  public TokenSet getCommentTokens() {
    return TokenSet.EMPTY;
  }

  @NotNull
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @NotNull
  public PsiElement createElement(ASTNode node) {
    // Element types are compared by identity. GEMSET, LOCAL_GEMSET and OPTION each get their own
    // PSI class, and any other node becomes the generic Ruby base element.
    IElementType type = node.getElementType();
    if (type == RbenvGemsetTokenTypes.GEMSET) {
      return new RbenvGemsetImpl(node);
    }
    else if (type == RbenvGemsetTokenTypes.LOCAL_GEMSET) {
      return new RbenvLocalGemsetImpl(node);
    }
    else if (type == RbenvGemsetTokenTypes.OPTION) {
      return new RbenvOptionImpl(node);
    }
    else {
      // This fallback means createElement never returns null, even for node types not listed
      // above.
      return new RPsiElementBaseImpl(node);
    }
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new RbenvGemsetsFileImpl(viewProvider);
  }

  @Override
  public SpaceRequirements spaceExistenceTypeBetweenTokens(ASTNode left, ASTNode right) {
    return null;
  }
}
