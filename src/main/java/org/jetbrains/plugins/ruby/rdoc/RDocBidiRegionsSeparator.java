/*
 * Tells the editor's bidirectional text layout to split RDoc text into regions at whitespace and
 * character tokens.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.openapi.editor.bidi.TokenSetBidiRegionsSeparator;
import com.intellij.psi.tree.TokenSet;

public class RDocBidiRegionsSeparator extends TokenSetBidiRegionsSeparator {
  public RDocBidiRegionsSeparator() {
    super(TokenSet.create(RDocTokenTypes.WHITESPACE, RDocTokenTypes.CHARACTER));
  }
}
