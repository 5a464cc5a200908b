package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A construct that break, next and redo jump in: while, until, for loops, blocks and lambdas.
 */
public interface RLoopStatement extends RPsiElement {
  /**
   * The part that is run again on each iteration.
   */
  RPsiElement getLoopBody();
}
