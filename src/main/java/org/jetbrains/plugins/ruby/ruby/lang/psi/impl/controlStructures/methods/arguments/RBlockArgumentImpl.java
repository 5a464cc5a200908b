/*
 * Block parameter node whose kind is always BLOCK; all other behaviour comes from RArgumentImpl.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgument;

/**
 * A block parameter (&amp;block).
 */
public class RBlockArgumentImpl extends RArgumentImpl implements RBlockArgument {
  public RBlockArgumentImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public ArgumentInfo.Type getType() {
    // The kind is fixed by the node class rather than read from the tree, so the parser's choice
    // of class alone decides it.
    return ArgumentInfo.Type.BLOCK;
  }
}
