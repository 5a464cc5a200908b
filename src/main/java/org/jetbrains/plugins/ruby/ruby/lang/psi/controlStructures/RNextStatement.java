/*
 * The loop that next jumps in and the values it passes; both may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

/**
 * next values
 */
public interface RNextStatement extends RControlStructureStatement {
  @Nullable
  RLoopStatement getLoop();

  @Nullable
  RListOfExpressions getExpressions();
}
