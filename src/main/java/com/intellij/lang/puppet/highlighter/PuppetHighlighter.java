/*
 * Maps Puppet tokens to color keys. A static table is built once from token sets and single types,
 * and getTokenHighlights reads it for each token of PuppetLexer, the highlighting lexer. Types
 * absent from the table, such as names, commas, semicolons and white space, map to null, and pack
 * turns null into an empty array, so those tokens get no color.
 */
package com.intellij.lang.puppet.highlighter;

import com.intellij.lang.puppet.PuppetTokenTypes;
import com.intellij.lang.puppet.lexer.PuppetLexer;
import com.intellij.lang.puppet.lexer.PuppetTokenTypeSets;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighterBase;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.openapi.editor.colors.TextAttributesKey.createTextAttributesKey;

/**
 * Colors Puppet tokens.
 */
public class PuppetHighlighter extends SyntaxHighlighterBase {
  /**
   * Created without fallback attributes, so their look comes only from the color scheme.
   */
  public static final TextAttributesKey COMMENT = createTextAttributesKey("PUPPET_COMMENT");
  public static final TextAttributesKey STRING = createTextAttributesKey("PUPPET_STRING");
  public static final TextAttributesKey NUMBER = createTextAttributesKey("PUPPET_NUMBER");
  public static final TextAttributesKey VARIABLE = createTextAttributesKey("PUPPET_VARIABLE");
  public static final TextAttributesKey CLASS_REFERENCE = createTextAttributesKey("PUPPET_CLASS_REFERENCE");
  public static final TextAttributesKey OPERATION_SIGN = createTextAttributesKey("PUPPET_OPERATION_SIGN");
  public static final TextAttributesKey BRACES = createTextAttributesKey("PUPPET_BRACES");
  public static final TextAttributesKey BAD_CHARACTER = createTextAttributesKey("PUPPET_BAD_CHARACTER");

  /**
   * Filled once in the static block below and only read afterwards.
   */
  private static final Map<IElementType, TextAttributesKey> ATTRIBUTES = new HashMap<>();

  static {
    fillMap(ATTRIBUTES, PuppetTokenTypeSets.COMMENTS, COMMENT);
    fillMap(ATTRIBUTES, PuppetTokenTypeSets.STRINGS, STRING);
    ATTRIBUTES.put(PuppetTokenTypes.NUMBER, NUMBER);
    ATTRIBUTES.put(PuppetTokenTypes.VARIABLE, VARIABLE);
    ATTRIBUTES.put(PuppetTokenTypes.CLASS_REFERENCE, CLASS_REFERENCE);
    // EQ and FARROW have their own token types, so they are listed here to get the same color as
    // OPERATOR.
    fillMap(ATTRIBUTES, TokenSet.create(PuppetTokenTypes.OPERATOR, PuppetTokenTypes.EQ, PuppetTokenTypes.FARROW), OPERATION_SIGN);
    fillMap(ATTRIBUTES, TokenSet.create(PuppetTokenTypes.LBRACE, PuppetTokenTypes.RBRACE, PuppetTokenTypes.LBRACK,
                                        PuppetTokenTypes.RBRACK, PuppetTokenTypes.LPAREN, PuppetTokenTypes.RPAREN), BRACES);
    ATTRIBUTES.put(PuppetTokenTypes.BAD_CHARACTER, BAD_CHARACTER);
  }

  @Nullable protected final Project myProject;

  public PuppetHighlighter(@Nullable Project project) {
    myProject = project;
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    // A new lexer on every call, since PuppetLexer keeps its position in instance fields.
    return new PuppetLexer();
  }

  @NotNull
  @Override
  public TextAttributesKey[] getTokenHighlights(IElementType tokenType) {
    // A type missing from the table gives null, which pack turns into no keys.
    return pack(ATTRIBUTES.get(tokenType));
  }
}
