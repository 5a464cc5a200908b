package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RBlockArgumentListImpl extends RPsiElementBaseImpl implements RBlockArgumentList {
  public RBlockArgumentListImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
