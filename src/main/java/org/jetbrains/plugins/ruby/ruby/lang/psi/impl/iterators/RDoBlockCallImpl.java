package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;

public class RDoBlockCallImpl extends RPsiElementBaseImpl implements RDoBlockCall {
  public RDoBlockCallImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
