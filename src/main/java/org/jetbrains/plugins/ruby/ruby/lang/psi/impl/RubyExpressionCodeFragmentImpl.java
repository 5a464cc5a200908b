package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyExpressionCodeFragment;

public class RubyExpressionCodeFragmentImpl extends RPsiElementBaseImpl implements RubyExpressionCodeFragment {
  public RubyExpressionCodeFragmentImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
