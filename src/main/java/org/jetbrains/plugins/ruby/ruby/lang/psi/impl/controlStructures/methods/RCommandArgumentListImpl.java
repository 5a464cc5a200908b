package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RCommandArgumentListImpl extends RPsiElementBaseImpl {
  public RCommandArgumentListImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
