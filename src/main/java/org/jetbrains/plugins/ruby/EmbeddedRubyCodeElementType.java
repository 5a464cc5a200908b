/*
 * Defines one lazily parsed element type for Ruby code embedded in another file: its nodes keep
 * raw text and are parsed into a Ruby tree only when their contents are first needed. Parsing uses
 * a Ruby lexer and parser built for the language level of the surrounding PSI. The type accepts
 * any buffer for in-place reparsing.
 */
package org.jetbrains.plugins.ruby;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IReparseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyLexer;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class EmbeddedRubyCodeElementType extends IReparseableElementType {
  /**
   * Shared singleton; the constructor is private, so every node of this kind refers to this one
   * instance.
   */
  public static final EmbeddedRubyCodeElementType EMBEDDED_RUBY_CODE = new EmbeddedRubyCodeElementType();

  private EmbeddedRubyCodeElementType() {
    super("EMBEDDED_RUBY_CODE", RubyLanguage.INSTANCE);
  }

  @Override
  public boolean isParsable(@NotNull CharSequence buffer, @NotNull Language fileLanguage, @NotNull Project project) {
    // Returning true accepts any edited text for in-place reparse of this node, with no check that
    // it still forms valid Ruby.
    return true;
  }

  @Override
  public ASTNode createNode(CharSequence text) {
    // LazyParseablePsiElement holds the text unparsed until its children are requested, and only
    // then is doParseContents run.
    return new LazyParseablePsiElement(this, text);
  }

  @Override
  protected ASTNode doParseContents(@NotNull final ASTNode chameleon, @NotNull PsiElement psi) {
    // Both the lexer and the parser below are built with this one level, so they apply the same
    // syntax rules.
    final LanguageLevel languageLevel = RubyPsiUtil.getLanguageLevel(chameleon.getPsi());
    final RubyLexer lexer = new RubyLexer(languageLevel);
    final Project project = chameleon.getPsi().getProject();

    final PsiBuilderFactory factory = PsiBuilderFactory.getInstance();
    final PsiBuilder builder = factory.createBuilder(project, chameleon, lexer, getLanguage(), chameleon.getChars());
    final PsiParser parser = new RubyParser(languageLevel);
    // parse builds a root node of this type; getFirstChildNode returns the parsed content under
    // that root, which becomes the chameleon's children.
    return parser.parse(this, builder).getFirstChildNode();
  }
}
