package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RStringLiteralBase;

/**
 * Base of the word and symbol lists: %w(...), %W(...), %i(...), %I(...).
 */
public abstract class RAbstractWords extends RStringLiteralBase implements RWords {
  /**
   * Only passes the node on; each subclass dispatches to its own visitor callback in accept.
   */
  public RAbstractWords(@NotNull final ASTNode node) {
    super(node);
  }
}
