/*
 * Keyword parameter node whose kind depends on its default value. Without a value it counts as
 * required and reports KEYREQ; with one it reports NAMED.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;

/**
 * A keyword parameter: name: default, or name: without default (required).
 */
public class RNamedArgumentImpl extends RArgumentImpl implements RNamedArgument {
  public RNamedArgumentImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public RPsiElement getNameIdentifier() {
    // Returns the same identifier element that RArgumentNavigator compares against, so both
    // lookups agree on which node is the name.
    return getIdentifier();
  }

  /**
   * A keyword parameter without default value must be passed.
   */
  @Override
  public boolean isRequired() {
    return getValue() == null;
  }

  @Override
  @NotNull
  public ArgumentInfo.Type getType() {
    // For def m(a:, b: 1), a has no value and gives KEYREQ, while b gives NAMED. The kind is
    // worked out again on each call, so editing the default changes it.
    return isRequired() ? ArgumentInfo.Type.KEYREQ : ArgumentInfo.Type.NAMED;
  }
}
