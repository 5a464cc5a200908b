package org.jetbrains.plugins.slim.ruby.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IStubFileElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.slim.RubySlimElementTypes;
import org.jetbrains.plugins.slim.SlimParserDefinition;
import org.jetbrains.plugins.slim.lexer.SlimLexer;
import org.jetbrains.plugins.slim.parser.SlimParser;
import org.jetbrains.plugins.slim.parser.SlimPsiBuilder;

/**
 * Root type of the Ruby tree of a Slim view: the Slim code, parsed with its Ruby code as Ruby, under a Slim compound
 * statement, which holds the Ruby statements of the view.
 */
public class SlimRubyFileElementType extends IStubFileElementType {
  /**
   * The one instance serves SlimRubyFileImpl both as its element type and as its stub type.
   */
  public static final SlimRubyFileElementType INSTANCE = new SlimRubyFileElementType();

  private SlimRubyFileElementType() {
    super("RUBY_CODE_IN_SLIM_ROOT", RubyLanguage.INSTANCE);
  }

  @Override
  protected ASTNode doParseContents(@NotNull final ASTNode chameleon, @NotNull final PsiElement psi) {
    final Project project = psi.getProject();
    // The lexer's language level is looked up for this file's project and virtual file.
    final SlimLexer lexer = new SlimLexer(SlimLanguageLevelProvider.getSlimLanguageLevel(project, psi.getContainingFile().getVirtualFile()), true);
    // The builder works on the chameleon's own text, so offsets in the built tree are relative to
    // the chameleon.
    final PsiBuilder builder = new SlimPsiBuilder(project, new SlimParserDefinition(), lexer, chameleon, chameleon.getChars());
    // the compound statement is the root that the parser builds; it becomes the file's child
    return new SlimParser(project).parse(RubySlimElementTypes.COMPOUND_STATEMENT, builder);
  }
}
