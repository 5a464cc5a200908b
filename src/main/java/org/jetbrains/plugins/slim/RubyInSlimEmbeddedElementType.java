/*
 * Defines the single lazily parsed element type for Ruby code embedded in Slim. When such a node
 * is expanded, createLexer supplies a RubySlimLexer built from the node. getBuilder records the
 * file's Ruby language level on the builder, and getParser reads that level back to build a
 * RubyParser, so the level travels from the node to the parser through the builder's user data.
 */
package org.jetbrains.plugins.slim;

import com.intellij.embedding.EmbeddedLazyParseableElementType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyInSlimEmbeddedElementType extends EmbeddedLazyParseableElementType {

  /**
   * Key under which getBuilder stores the language level for getParser to read.
   */
  public static final Key<LanguageLevel> LANGUAGE_LEVEL = Key.create("Ruby.LanguageLevel");

  public static final RubyInSlimEmbeddedElementType RUBY_IN_SLIM_CODE = new RubyInSlimEmbeddedElementType();

  private RubyInSlimEmbeddedElementType() {
    super("RUBY_IN_SLIM_CODE", Language.findInstance(RubyLanguage.class));
  }

  @Override
  public ASTNode createNode(final CharSequence text) {
    return new LazyParseablePsiElement(this, text);
  }

  @Override
  public Lexer createLexer(@NotNull ASTNode chameleon, @NotNull final Project project, @NotNull Language parentLanguage) {
    return new RubySlimLexer(chameleon);
  }

  @Override
  public PsiBuilder getBuilder(ASTNode chameleon, Project project, ParserDefinition parserDefinition, Lexer lexer) {
    final PsiBuilder result = super.getBuilder(chameleon, project, parserDefinition, lexer);
    result.putUserData(LANGUAGE_LEVEL, RubyPsiUtil.getLanguageLevel(chameleon.getPsi()));
    return result;
  }

  @Override
  protected PsiParser getParser(@NotNull PsiBuilder builder) {
    LanguageLevel languageLevel = builder.getUserData(LANGUAGE_LEVEL);
    // Falls back to LanguageLevel.DEFAULT when the builder carries no level, such as a builder not
    // produced by getBuilder above.
    languageLevel = languageLevel != null ? languageLevel : LanguageLevel.DEFAULT;
    return new RubyParser(languageLevel);
  }
}
