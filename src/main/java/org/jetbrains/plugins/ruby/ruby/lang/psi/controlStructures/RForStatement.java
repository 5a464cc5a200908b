package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * for variable in expression do ... end
 */
public interface RForStatement extends RBlockStatement, RLoopStatement {
  /**
   * The loop variable (or variables, as a list of expressions).
   */
  @Nullable
  RPsiElement getVariable();

  /**
   * The expression that is iterated over.
   */
  @Nullable
  RPsiElement getExpression();

  /**
   * Null in incomplete code.
   */
  @Nullable
  RCompoundStatement getBody();

  /**
   * Lets loop code treat for like while and until; null whenever getBody is.
   */
  @Override
  default RPsiElement getLoopBody() {
    return getBody();
  }
}
