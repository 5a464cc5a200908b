package org.jetbrains.plugins.slim.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;

import org.jetbrains.plugins.slim.SlimParserDefinition;

/**
 * Builder of Slim trees: the Slim parser sees indents and line ends as tokens, only blanks inside
 * a line are skipped.
 */
public class SlimPsiBuilder extends PsiBuilderImpl {
  /**
   * Everything goes to PsiBuilderImpl. Which tokens are skipped follows from the parser definition
   * passed here.
   */
  public SlimPsiBuilder(Project project, SlimParserDefinition parserDefinition, Lexer lexer, ASTNode chameleon, CharSequence text) {
    super(project, parserDefinition, lexer, chameleon, text);
  }
}
