/*
 * Provides embedded Ruby code to the platform under the name "ruby", mapped to the
 * EMBEDDED_RUBY_CODE element type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.lexer.EmbeddedTokenTypesProvider;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.EmbeddedRubyCodeElementType;

public class RubyTokenTypesProvider implements EmbeddedTokenTypesProvider {
  @NotNull
  public String getName() {
    return "ruby";
  }

  @NotNull
  public IElementType getElementType() {
    return EmbeddedRubyCodeElementType.EMBEDDED_RUBY_CODE;
  }
}
