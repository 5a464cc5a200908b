// Stand-in for the host platform's com.intellij.lexer.EmbeddedTokenTypesProvider.
package com.intellij.lexer;

public interface EmbeddedTokenTypesProvider {
}
