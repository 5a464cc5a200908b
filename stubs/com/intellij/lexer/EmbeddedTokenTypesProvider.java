// Stand-in for the host platform's com.intellij.lexer.EmbeddedTokenTypesProvider.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

/**
 * Names a token type that other languages may embed, e.g. code in a template.
 */
public interface EmbeddedTokenTypesProvider {
  com.intellij.openapi.extensions.ExtensionPointName<EmbeddedTokenTypesProvider> EXTENSION_POINT_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.embeddedTokenTypesProvider");

  String getName();

  IElementType getElementType();
}
