package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RXStringLiteralImpl extends RPsiElementBaseImpl {
  public RXStringLiteralImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
