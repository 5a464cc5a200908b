package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

public class RFileImpl extends RPsiElementBaseImpl implements RFile {
  public RFileImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
