package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * One branch of a case: when values then ... (or in pattern then ...).
 */
public interface RWhenCase extends RPsiElement {
  /**
   * The values or pattern after when or in; may be null.
   */
  @Nullable
  RPsiElement getCaseExpression();

  /**
   * The statements run when this branch matches.
   */
  RCompoundStatement getCaseBody();

  /**
   * True for an in branch (pattern matching), false for a when branch.
   */
  boolean isPatternMatching();
}
