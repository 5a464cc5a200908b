/*
 * Keyword rest parameter node whose kind is always HASH.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

/**
 * A keyword rest parameter (**opts).
 */
public class RHashArgumentImpl extends RArgumentImpl {
  public RHashArgumentImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public ArgumentInfo.Type getType() {
    // Unlike the rest and block parameter nodes, this class adds no interface of its own; only
    // this value marks it.
    return ArgumentInfo.Type.HASH;
  }
}
