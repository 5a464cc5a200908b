/*
 * Defines the single lazily parsed element type for Slim code embedded in another tree. It
 * supplies the lexer, parser, tree builder and node used when such a chameleon is expanded. The
 * node's PSI class depends on its parent. Under a Ruby body statement it becomes a compound
 * statement that exposes the Ruby statements inside. Anywhere else it becomes a plain wrapper that
 * provides those statements through findStatements.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.embedding.EmbeddedLazyParseableElementType;
import com.intellij.embedding.MasqueradingLexer;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.slim.SlimCompoundStatementImpl;
import org.jetbrains.plugins.slim.SlimLanguage;
import org.jetbrains.plugins.slim.SlimParserDefinition;
import org.jetbrains.plugins.slim.lexer.SlimLexer;
import org.jetbrains.plugins.slim.parser.SlimParser;
import org.jetbrains.plugins.slim.parser.SlimPsiBuilder;

/**
 * Lazily parsed element type for embedded Slim code
 */
public class EmbeddedSlimElementType extends EmbeddedLazyParseableElementType {

  /**
   * Shared instance; the constructor is private, so no other instance can be created.
   */
  public static final EmbeddedSlimElementType INSTANCE = new EmbeddedSlimElementType();

  private EmbeddedSlimElementType() {
    super("SLIM_CODE", SlimLanguage.INSTANCE);
  }

  @Override
  public Lexer createLexer(@NotNull ASTNode chameleon, @NotNull Project project, @NotNull Language parentLanguage) {
    return new SlimLexer(SlimLanguageLevel.DEFAULT, true);
  }

  @Override
  protected PsiParser getParser(@NotNull PsiBuilder builder) {
    return new SlimParser(null);
  }

  @Override
  @Nullable
  public ASTNode createNode(CharSequence text) {
    return new LazyParseableElement(this, text) {
      @Override
      protected PsiElement createPsiNoLock() {
        // The parent is checked when PSI is first created for this node, so the PSI class follows
        // where the chameleon sits in the tree.
        if (getTreeParent() instanceof RBodyStatement) {
          return new SlimCompoundStatementImpl(this);
        } else {
          return new EmbeddedSlimElementImpl(this);
        }
      }
    };
  }

  @Override
  public PsiBuilder getBuilder(ASTNode chameleon, Project project, ParserDefinition parserDefinition, Lexer lexer) {
    // SlimPsiBuilder is used only when the lexer is not a MasqueradingLexer and the definition is
    // a SlimParserDefinition. Any other pairing gets the inherited builder.
    return ((!(lexer instanceof MasqueradingLexer)) && parserDefinition instanceof SlimParserDefinition) ?
        new SlimPsiBuilder(project, (SlimParserDefinition) parserDefinition, lexer, chameleon, chameleon.getChars()) :
        super.getBuilder(chameleon, project, parserDefinition, lexer);
  }
}
