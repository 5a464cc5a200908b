// Stand-in for the host platform's com.intellij.embedding.EmbeddedLazyParseableElementType.
package com.intellij.embedding;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.tree.ILazyParseableElementType;

/** Code of one language embedded in another's file, parsed when first needed with its own lexer and parser. */
public class EmbeddedLazyParseableElementType extends ILazyParseableElementType {
  public EmbeddedLazyParseableElementType(String debugName, Language language) {
    super(debugName, language);
  }

  public Lexer createLexer(ASTNode chameleon, Project project, Language parentLanguage) {
    return LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage()).createLexer(project);
  }

  public PsiBuilder getBuilder(ASTNode chameleon, Project project, ParserDefinition parserDefinition, Lexer lexer) {
    if (lexer instanceof MasqueradingLexer masquerading) {
      return new MasqueradingPsiBuilderAdapter(project, parserDefinition, masquerading, chameleon, chameleon.getChars());
    }
    return PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, getLanguage(), chameleon.getChars());
  }

  protected PsiParser getParser(PsiBuilder builder) {
    return LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage()).createParser(builder.getProject());
  }

  @Override
  public ASTNode parseContents(ASTNode chameleon) {
    PsiFile file = SharedImplUtil.getContainingFile(chameleon);
    Project project = file == null ? null : file.getProject();
    Language parentLanguage = file == null ? getLanguage() : file.getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(getLanguage());
    Lexer lexer = createLexer(chameleon, project, parentLanguage);
    PsiBuilder builder = getBuilder(chameleon, project, definition, lexer);
    return getParser(builder).parse(this, builder).getFirstChildNode();
  }

  protected ASTNode doParseContents(ASTNode chameleon, PsiElement psi) {
    return parseContents(chameleon);
  }
}
