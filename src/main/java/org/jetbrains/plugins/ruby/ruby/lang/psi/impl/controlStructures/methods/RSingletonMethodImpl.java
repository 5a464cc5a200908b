package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RSingletonMethodImpl extends RPsiElementBaseImpl implements RSingletonMethod {
  public RSingletonMethodImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
