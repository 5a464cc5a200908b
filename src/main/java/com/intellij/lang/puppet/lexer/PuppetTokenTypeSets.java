/*
 * Groups the Puppet lexer's comment tokens and quoted-string tokens into the two sets that the
 * parser definition returns.
 */
package com.intellij.lang.puppet.lexer;

import com.intellij.lang.puppet.PuppetTokenTypes;
import com.intellij.psi.tree.TokenSet;

public interface PuppetTokenTypeSets {
  TokenSet COMMENTS = TokenSet.create(PuppetTokenTypes.LINE_COMMENT, PuppetTokenTypes.BLOCK_COMMENT);
  TokenSet STRINGS = TokenSet.create(PuppetTokenTypes.SINGLE_QUOTED_STRING, PuppetTokenTypes.DOUBLE_QUOTED_STRING);
}
