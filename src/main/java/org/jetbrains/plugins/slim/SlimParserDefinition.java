/*
 * Wires Slim into the platform's parsing. SlimLexer tokens feed SlimParser, the file node type
 * comes from the outer language provider extension point, and the PSI file is a SlimFileImpl.
 * Every other node gets a generic ASTWrapperPsiElement, so no node type has its own PSI class
 * here.
 */
package org.jetbrains.plugins.slim;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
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

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.lexer.SlimLexer;
import org.jetbrains.plugins.slim.parser.SlimParser;
import org.jetbrains.plugins.slim.psi.SlimLanguageLevel;
import org.jetbrains.plugins.slim.psi.SlimRubyOuterLanguageProvider;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;
import org.jetbrains.plugins.slim.psi.impl.SlimFileImpl;

public class SlimParserDefinition implements ParserDefinition {
  private static final TokenSet WHITESPACES = TokenSet.create(SlimTokenTypes.WHITESPACE);
  private static final TokenSet STRINGS = TokenSet.create(SlimTokenTypes.STRING_LITERAL);
  /**
   * Caches the file element type. It is read and written without locking, so concurrent first
   * calls may each compute it, and the last write stays.
   */
  private static volatile IFileElementType ourFileElementType;

  /**
   * The file element type of the registered outer language provider, Ruby's when none is registered.
   */
  public static IFileElementType getFileElementType() {
    // The field is read once into a local so that the null check and the return see the same
    // value.
    IFileElementType type = ourFileElementType;
    if (type == null) {
      List<SlimOuterLanguageProvider> providers = SlimOuterLanguageProvider.EP_NAME.getExtensionList();
      // Only the first registered provider is used. When none is registered, a
      // SlimRubyOuterLanguageProvider is created on the spot.
      SlimOuterLanguageProvider provider = providers.isEmpty() ? new SlimRubyOuterLanguageProvider() : providers.get(0);
      ourFileElementType = type = provider.getFileElementType();
    }
    return type;
  }

  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // The true argument turns on embedded Ruby, so Ruby code arrives as chameleon tokens of
    // RubyInSlimEmbeddedElementType and not as plain RUBY_CODE.
    return new SlimLexer(SlimLanguageLevel.DEFAULT, true);
  }

  @NotNull
  @Override
  public PsiParser createParser(Project project) {
    return new SlimParser(project);
  }

  @Override
  public IFileElementType getFileNodeType() {
    return getFileElementType();
  }

  @NotNull
  @Override
  public TokenSet getWhitespaceTokens() {
    return WHITESPACES;
  }

  @NotNull
  @Override
  public TokenSet getCommentTokens() {
    return SlimTokenTypes.COMMENTS;
  }

  @NotNull
  @Override
  public TokenSet getStringLiteralElements() {
    return STRINGS;
  }

  @NotNull
  @Override
  public PsiElement createElement(ASTNode node) {
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new SlimFileImpl(viewProvider);
  }
}
