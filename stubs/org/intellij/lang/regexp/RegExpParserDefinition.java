// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpParserDefinition.
package org.intellij.lang.regexp;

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

import java.util.EnumSet;

/** How regular expressions are lexed and parsed; dialects override the parts that differ. */
public class RegExpParserDefinition implements ParserDefinition {
  public static final IFileElementType REGEXP_FILE = new IFileElementType("REGEXP_FILE", RegExpLanguage.INSTANCE);

  private static final EnumSet<RegExpCapability> DEFAULT_CAPABILITIES =
    EnumSet.of(RegExpCapability.NESTED_CHARACTER_CLASSES, RegExpCapability.POSIX_BRACKET_EXPRESSIONS);

  @Override
  public Lexer createLexer(Project project) {
    return new RegExpLexer(DEFAULT_CAPABILITIES);
  }

  @Override
  public PsiParser createParser(Project project) {
    return new RegExpParser(DEFAULT_CAPABILITIES);
  }

  @Override
  public IFileElementType getFileNodeType() {
    return REGEXP_FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    return TokenSet.create(RegExpTT.COMMENT);
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    // Every node becomes a plain ASTWrapperPsiElement, so none implements RegExpChar, RegExpGroup
    // or the other RegExp PSI interfaces, unlike the plug-in's own element classes.
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new RegExpFile(viewProvider, RegExpLanguage.INSTANCE);
  }
}
