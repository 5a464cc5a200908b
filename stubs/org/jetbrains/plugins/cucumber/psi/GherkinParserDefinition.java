// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinParserDefinition.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.plugins.cucumber.psi.impl.GherkinFileImpl;
import org.jetbrains.yaml.YAMLParserDefinition;

/**
 * Makes .feature files for the host. The file reads its own tree (GherkinFileImpl); the lexer and
 * parser given here only split the text into lines, for the host's other uses of them.
 */
public class GherkinParserDefinition implements ParserDefinition {
  public static final IFileElementType FILE = new IFileElementType("GHERKIN_FILE", GherkinLanguage.INSTANCE);
  public static final GherkinElementType TEXT = new GherkinElementType("TEXT");

  @Override
  public Lexer createLexer(Project project) {
    return new YAMLParserDefinition.LineLexer(TEXT);
  }

  @Override
  public PsiParser createParser(Project project) {
    return (root, builder) -> {
      PsiBuilder.Marker marker = builder.mark();
      while (!builder.eof()) builder.advanceLexer();
      marker.done(root);
      return builder.getTreeBuilt();
    };
  }

  @Override
  public IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public TokenSet getCommentTokens() {
    // No comment tokens here, unlike the plug-in's definition, which names its comment token.
    return TokenSet.EMPTY;
  }

  @Override
  public TokenSet getStringLiteralElements() {
    return TokenSet.EMPTY;
  }

  @Override
  public PsiElement createElement(ASTNode node) {
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public PsiFile createFile(FileViewProvider viewProvider) {
    return new GherkinFileImpl(viewProvider);
  }
}
