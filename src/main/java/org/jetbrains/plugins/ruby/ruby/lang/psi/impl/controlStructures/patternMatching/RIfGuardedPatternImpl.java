package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RIfGuardedPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RIfGuardedPatternImpl extends RPsiElementBaseImpl implements RIfGuardedPattern {
  public RIfGuardedPatternImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
