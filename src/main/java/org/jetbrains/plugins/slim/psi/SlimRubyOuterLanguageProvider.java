/*
 * Supplies the Slim outer-language parse: a stub file element type whose contents are lexed and
 * parsed as Slim, plus a list of container element types. The parse uses the language level
 * configured for the file being parsed. It builds a new lexer, parser definition, builder and
 * parser on every call, so no parser state is shared between files.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.slim.RubySlimElementTypes;
import org.jetbrains.plugins.slim.SlimLanguage;
import org.jetbrains.plugins.slim.SlimOuterLanguageProvider;
import org.jetbrains.plugins.slim.SlimParserDefinition;
import org.jetbrains.plugins.slim.lexer.SlimLexer;
import org.jetbrains.plugins.slim.parser.SlimParser;
import org.jetbrains.plugins.slim.parser.SlimPsiBuilder;
import org.jetbrains.plugins.slim.ruby.psi.SlimLanguageLevelProvider;

public final class SlimRubyOuterLanguageProvider extends SlimOuterLanguageProvider {

  /**
   * One instance is shared by all files. It holds no per-file state, since everything
   * doParseContents needs comes from its arguments.
   */
  private static final IStubFileElementType myFileElementType = new IStubFileElementType(SlimLanguage.INSTANCE) {
    @Override
    protected ASTNode doParseContents(@NotNull final ASTNode chameleon, @NotNull final PsiElement psi) {
      final Project project = psi.getProject();
      final SlimLanguageLevel slimLanguageLevel =
          SlimLanguageLevelProvider.getSlimLanguageLevel(project, psi.getContainingFile().getVirtualFile());
      // the Ruby code stays plain tokens here: it is parsed in the view's Ruby tree
      final Lexer lexer = new SlimLexer(slimLanguageLevel, false);
      final SlimParserDefinition parserDefinition = new SlimParserDefinition();
      final PsiBuilder builder = new SlimPsiBuilder(project, parserDefinition, lexer, chameleon, chameleon.getChars());
      final SlimParser parser = (SlimParser) parserDefinition.createParser(project);
      // parse returns a root node built for this file element type, and only its first child is
      // handed back as the chameleon's contents.
      return parser.parse(this, builder).getFirstChildNode();
    }
  };

  @Override
  public IFileElementType getFileElementType() {
    return myFileElementType;
  }

  @Override
  public List<IElementType> getContainerElementTypes() {
    // A new fixed list of three types is built on each call.
    return Arrays.asList(
        RubyStubElementTypes.TOP_LEVEL_CONTAINER,
        RubyElementTypes.BODY_STATEMENT,
        RubySlimElementTypes.COMPOUND_STATEMENT);
  }
}
