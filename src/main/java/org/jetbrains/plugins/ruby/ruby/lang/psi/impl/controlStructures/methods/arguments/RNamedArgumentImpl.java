package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RNamedArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RNamedArgumentImpl extends RPsiElementBaseImpl implements RNamedArgument {
  public RNamedArgumentImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
