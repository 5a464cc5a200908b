package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A pseudo variable: self, nil, true, false, __FILE__, __LINE__, __method__, ...
 */
public interface RPseudoConstant extends RExpression {
  /**
   * The pseudo variable's text (self, nil, ...).
   */
  @NotNull
  String getCommand();
}
