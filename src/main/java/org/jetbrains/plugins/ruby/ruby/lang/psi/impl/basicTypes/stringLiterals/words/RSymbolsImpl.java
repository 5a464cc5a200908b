package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RSymbolsImpl extends RPsiElementBaseImpl {
  public RSymbolsImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
