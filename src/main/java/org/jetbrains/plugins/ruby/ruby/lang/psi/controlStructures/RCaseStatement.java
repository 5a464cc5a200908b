package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

/**
 * case expression when ... else ... end (and case ... in ... for pattern matching)
 */
public interface RCaseStatement extends RBlockStatement {
  /**
   * The expression after case; null for a case without one.
   */
  @Nullable
  RPsiElement getExpression();

  /**
   * The when or in branches; never null, empty when there are none.
   */
  @NotNull
  List<RWhenCase> getCases();

  /**
   * Null when the case has no else.
   */
  @Nullable
  RElseBlock getElseCase();
}
