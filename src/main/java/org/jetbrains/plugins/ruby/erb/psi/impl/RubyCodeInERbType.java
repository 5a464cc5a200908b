/*
 * Defines the element type for Ruby code inside ERB templates, supplying an ERB-aware Ruby lexer
 * and parser built for the requested language level.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lexer.Lexer;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.lexer.ERbRubyLexer;
import org.jetbrains.plugins.ruby.erb.parser.ERbRubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyParser;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyInTemplateElementType;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyCodeInERbType extends RubyInTemplateElementType {
  public RubyCodeInERbType(@NonNls final String debugName) {
    super(debugName);
  }

  @NotNull
  public Lexer createLexer(@NotNull final LanguageLevel languageLevel) {
    // A new lexer is created on each call, never shared between callers.
    return new ERbRubyLexer(false, languageLevel);
  }

  @NotNull
  public RubyParser createParser(@NotNull final LanguageLevel languageLevel) {
    return new ERbRubyParser(languageLevel);
  }

  public boolean isFilterContent(@NotNull final ASTNode node) {
    // Returns false for every node, whatever its type or content.
    return false;
  }
}
