package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.patternMatching;

import com.intellij.lang.ASTNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.patternMatching.RUnlessGuardedPattern;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;

public class RUnlessGuardedPatternImpl extends RPsiElementBaseImpl implements RUnlessGuardedPattern {
  public RUnlessGuardedPatternImpl(@NotNull final ASTNode node) {
    super(node);
  }
}
