// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpSyntaxHighlighterFactory.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.tree.IElementType;

import java.util.Map;

/** Makes the highlighter of a dialect of regular expressions: the dialect's lexer, colored by token kind. */
public class RegExpSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  /**
   * Tokens map straight to the platform's default colors, and CHARACTER and DOT, absent here, get
   * no attributes; the plug-in's highlighter uses color keys of its own for regular expressions.
   */
  private static final Map<IElementType, TextAttributesKey> COLORS = Map.of(
    RegExpTT.ESC_CHARACTER, DefaultLanguageHighlighterColors.VALID_STRING_ESCAPE,
    RegExpTT.CHAR_CLASS, DefaultLanguageHighlighterColors.KEYWORD,
    RegExpTT.CLASS_BEGIN, DefaultLanguageHighlighterColors.BRACKETS,
    RegExpTT.CLASS_END, DefaultLanguageHighlighterColors.BRACKETS,
    RegExpTT.GROUP_BEGIN, DefaultLanguageHighlighterColors.PARENTHESES,
    RegExpTT.GROUP_END, DefaultLanguageHighlighterColors.PARENTHESES,
    RegExpTT.UNION, DefaultLanguageHighlighterColors.OPERATION_SIGN,
    RegExpTT.QUANTIFIER, DefaultLanguageHighlighterColors.NUMBER,
    RegExpTT.BOUNDARY, DefaultLanguageHighlighterColors.KEYWORD,
    RegExpTT.COMMENT, DefaultLanguageHighlighterColors.LINE_COMMENT);

  private final Language myLanguage;

  public RegExpSyntaxHighlighterFactory(Language language) {
    myLanguage = language;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  @Override
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
    ParserDefinition lexing = definition != null ? definition : new RegExpParserDefinition();
    return new SyntaxHighlighterBase() {
      @Override
      public Lexer getHighlightingLexer() {
        return lexing.createLexer(project);
      }

      @Override
      public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
        return pack(COLORS.get(tokenType));
      }
    };
  }
}
