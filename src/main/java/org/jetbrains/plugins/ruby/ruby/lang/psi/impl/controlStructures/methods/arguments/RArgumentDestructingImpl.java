/*
 * PSI element for a destructured parameter such as `(a, b)`. It reuses RArgumentImpl and fixes its
 * kind as a plain positional parameter.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentDestructing;

/**
 * A destructured parameter ((a, b)).
 */
public class RArgumentDestructingImpl extends RArgumentImpl implements RArgumentDestructing {
  public RArgumentDestructingImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public ArgumentInfo.Type getType() {
    // Reported as SIMPLE, so getArgumentInfos(false) keeps it as a parameter that must be passed.
    return ArgumentInfo.Type.SIMPLE;
  }
}
