// Stand-in for the host platform's com.intellij.openapi.editor.bidi.TokenSetBidiRegionsSeparator.
package com.intellij.openapi.editor.bidi;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

/** Says that right-to-left text is laid out separately in tokens of different types, except between the given ones. */
public class TokenSetBidiRegionsSeparator {
  private final TokenSet myTokensJoined;

  public TokenSetBidiRegionsSeparator(TokenSet tokensJoined) {
    myTokensJoined = tokensJoined;
  }
}
