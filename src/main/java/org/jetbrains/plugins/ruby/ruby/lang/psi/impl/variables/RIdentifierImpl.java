package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RIdentifierImpl extends RPsiElementBaseImpl implements RIdentifier {
  public RIdentifierImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
