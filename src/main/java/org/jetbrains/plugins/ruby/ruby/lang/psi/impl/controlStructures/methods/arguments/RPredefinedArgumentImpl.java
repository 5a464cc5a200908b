/*
 * Optional positional parameter node whose kind is always PREDEFINED.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

/**
 * A parameter with a default value (a = 1).
 */
public class RPredefinedArgumentImpl extends RArgumentImpl {
  public RPredefinedArgumentImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public ArgumentInfo.Type getType() {
    // The kind comes from the node class alone; this method does not check whether a default value
    // is really present.
    return ArgumentInfo.Type.PREDEFINED;
  }
}
