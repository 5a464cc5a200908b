package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;

public class RBraceCodeBlockImpl extends RPsiElementBaseImpl implements RBraceCodeBlock {
  public RBraceCodeBlockImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
