/*
 * Puppet highlighter extended for EPP: it lexes with the EPP lexer adapter and paints every EPP
 * tag token as a markup attribute, leaving all other tokens to the Puppet colours.
 */
package com.intellij.lang.puppet.epp.ide;

import com.intellij.lang.puppet.epp.elementTypes.EppTokenSets;
import com.intellij.lang.puppet.epp.lexer.EppLexerAdapter;
import com.intellij.lang.puppet.highlighter.PuppetHighlighter;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.DefaultLanguageHighlighterColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EppSyntaxHighlighter extends PuppetHighlighter {
  /**
   * Shared by all instances and filled once in the static block; it maps each EPP marker token to
   * its colour key.
   */
  @NotNull private static final Map<IElementType, TextAttributesKey> ourMap;

  static {
    ourMap = new HashMap<>();
    safeMap(ourMap, EppTokenSets.ALL_EPP_MARKERS, DefaultLanguageHighlighterColors.MARKUP_ATTRIBUTE);
  }

  public EppSyntaxHighlighter(@Nullable Project project) {
    super(project);
  }

  @NotNull
  @Override
  public Lexer getHighlightingLexer() {
    return new EppLexerAdapter(myProject);
  }

  @Override
  @NotNull
  public TextAttributesKey[] getTokenHighlights(IElementType type) {
    final TextAttributesKey key = ourMap.get(type);
    // Only EPP markers are in the map; a miss, such as any Puppet token, falls back to the
    // superclass lookup.
    return key == null ? super.getTokenHighlights(type) : pack(key);
  }
}
