/*
 * Describes Ruby code embedded in HAML templates. It supplies the lexer and parser used for such
 * fragments and decides whether a node counts as content of a ":ruby" filter. A node is filter
 * content when it, or any ancestor, is preceded by the ":ruby" filter token once whitespace and
 * comments are skipped.
 */
package org.jetbrains.plugins.haml.ruby.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.source.tree.TreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.haml.psi.HAMLTokenTypes;
import org.jetbrains.plugins.haml.ruby.HAMLRubyLexer;
import org.jetbrains.plugins.haml.ruby.parser.HAMLRubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyInTemplateElementType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyCodeInHAMLType extends RubyInTemplateElementType {
  /**
   * This text must match the filter token exactly, and the match is case-sensitive.
   */
  public static final String RUBY_FILTER = ":ruby";

  public RubyCodeInHAMLType(@NonNls String debugName) {
    super(debugName);
  }

  @NotNull
  @Override
  public Lexer createLexer(@NotNull LanguageLevel languageLevel) {
    return new HAMLRubyLexer(false, languageLevel);
  }

  @NotNull
  @Override
  public RubyParser createParser(@NotNull LanguageLevel languageLevel) {
    return new HAMLRubyParser(languageLevel);
  }

  /**
   * True when the node itself or any ancestor directly follows a ":ruby" filter token.
   */
  @Override
  public boolean isFilterContent(@NotNull ASTNode node) {
    // The check climbs to the root, so a filter token placed before any enclosing block also
    // counts.
    for (ASTNode parentNode = node; parentNode != null; parentNode = parentNode.getTreeParent()) {
      if (isAfterRubyFilter(parentNode)) return true;
    }
    return false;
  }

  private static boolean isAfterRubyFilter(@NotNull ASTNode node) {
    // Looks backward from the previous sibling and skips whitespace and comments.
    final ASTNode filterToken = TreeUtil.skipWhitespaceAndComments(node.getTreePrev(), false);
    // Both the token type and the exact ":ruby" text must match, so any other filter name fails.
    if (filterToken != null && filterToken.getElementType() == HAMLTokenTypes.HAML_INJECTION_IN_RUBY && filterToken.getText().equals(RUBY_FILTER)) return true;
    return false;
  }
}
