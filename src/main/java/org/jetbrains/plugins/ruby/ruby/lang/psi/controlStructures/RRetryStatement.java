package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * retry
 */
public interface RRetryStatement extends RControlStructureStatement {
  /**
   * The rescue clause that retry starts again; null when retry is outside all rescue clauses.
   */
  @Nullable
  RPsiElement getRetryContext();
}
