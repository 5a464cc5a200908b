package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentDestructing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RArgumentDestructingImpl extends RPsiElementBaseImpl implements RArgumentDestructing {
  public RArgumentDestructingImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
