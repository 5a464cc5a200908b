/*
 * Token and node types for the gemsets config language. The lexer produces the identifier tokens
 * and whitespace. The parser maps each identifier kind to one node type and skips the whitespace
 * set.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public interface RbenvGemsetTokenTypes {

  /**
   * Root element type of a gemsets file.
   */
  IFileElementType FILE = new IStubFileElementType(RbenvGemsetsLanguage.INSTANCE);

  /**
   * Lexer token kinds: plain, dot-prefixed and minus-prefixed identifiers.
   */
  IElementType IDENTIFIER = new IElementType("INDENTIFIER", RbenvGemsetsLanguage.INSTANCE);
  IElementType DOT_IDENTIFIER = new IElementType("LOCAL_INDENTIFIER", RbenvGemsetsLanguage.INSTANCE);
  IElementType MINUS_IDENTIFIER = new IElementType("MINUS_IDENTIFIER", RbenvGemsetsLanguage.INSTANCE);

  /**
   * Node types the parser wraps around single tokens, one per token kind.
   */
  IElementType GEMSET = new RbenvGemsetsElementType("GEMSET");
  IElementType LOCAL_GEMSET = new RbenvGemsetsElementType("LOCAL_GEMSET");
  IElementType OPTION = new RbenvGemsetsElementType("OPTION");

  /**
   * Tokens the parser skips between entries.
   */
  TokenSet WHITE_SPACES = TokenSet.create(TokenType.WHITE_SPACE);

  /**
   * Ties each node type to the gemsets language through its constructor.
   */
  class RbenvGemsetsElementType extends IElementType {

    public RbenvGemsetsElementType(@NotNull String debugName) {
      super(debugName, RbenvGemsetsLanguage.INSTANCE);
    }
  }
}
