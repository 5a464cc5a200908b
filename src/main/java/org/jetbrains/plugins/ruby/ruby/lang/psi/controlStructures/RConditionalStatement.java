package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;

/**
 * A statement that has a condition: if, unless, while, until and their modifier forms.
 */
public interface RConditionalStatement extends RControlStructureStatement {
  /**
   * Null in incomplete code.
   */
  @Nullable
  RCondition getCondition();
}
