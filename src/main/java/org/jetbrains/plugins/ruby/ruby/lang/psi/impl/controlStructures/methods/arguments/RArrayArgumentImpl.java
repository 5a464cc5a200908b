package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArrayArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RArrayArgumentImpl extends RPsiElementBaseImpl implements RArrayArgument {
  public RArrayArgumentImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
