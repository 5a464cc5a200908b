/*
 * Registers RUBY_IN_SLIM_CODE under the name "ruby-slim" as an embedded token type, the element
 * holding Ruby code inside Slim.
 */
package org.jetbrains.plugins.slim;

import com.intellij.lexer.EmbeddedTokenTypesProvider;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class RubySlimTokenTypesProvider implements EmbeddedTokenTypesProvider {
  @NotNull
  @Override
  public String getName() {
    return "ruby-slim";
  }

  @NotNull
  @Override
  public IElementType getElementType() {
    return RubyInSlimEmbeddedElementType.RUBY_IN_SLIM_CODE;
  }
}
