package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;

public class RBraceBlockCallImpl extends RPsiElementBaseImpl implements RBraceBlockCall {
  public RBraceBlockCallImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
