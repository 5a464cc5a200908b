package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RFunctionArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RFunctionArgumentListImpl extends RPsiElementBaseImpl implements RFunctionArgumentList {
  public RFunctionArgumentListImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
