// Stand-in for the host platform's com.intellij.lang.PsiBuilderFactory.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.resolve.FileContextUtil;
import com.intellij.psi.impl.source.tree.SharedImplUtil;

/** Makes builders over a text, with the lexer and token sets of a language's parser definition. */
public class PsiBuilderFactory {
  private static final PsiBuilderFactory ourInstance = new PsiBuilderFactory();

  public static PsiBuilderFactory getInstance() {
    return ourInstance;
  }

  public PsiBuilder createBuilder(Project project, ASTNode chameleon, Lexer lexer, Language lang, CharSequence seq) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
    PsiBuilderImpl builder = new PsiBuilderImpl(project, definition, lexer, chameleon, seq);
    if (chameleon != null) {
      PsiFile file = SharedImplUtil.getContainingFile(chameleon);
      if (file != null) builder.putUserData(FileContextUtil.CONTAINING_FILE_KEY, file);
    }
    return builder;
  }

  public PsiBuilder createBuilder(Project project, ASTNode chameleon) {
    Language language = chameleon.getElementType().getLanguage();
    return createBuilder(project, chameleon, null, language, chameleon.getChars());
  }

  public PsiBuilder createBuilder(ParserDefinition parserDefinition, Lexer lexer, CharSequence seq) {
    return new PsiBuilderImpl(null, parserDefinition, lexer, null, seq);
  }

  /**
   * Parses a lazy node's text with its language's parser and returns the first of the nodes that
   * become its children: the default work of a lazily parsed element type.
   */
  public ASTNode parseContents(ASTNode chameleon, Project project) {
    Language language = chameleon.getElementType().getLanguage();
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalStateException("No parser definition for " + language);
    PsiBuilder builder = createBuilder(project, chameleon, null, language, chameleon.getChars());
    return definition.createParser(project).parse(chameleon.getElementType(), builder).getFirstChildNode();
  }
}
