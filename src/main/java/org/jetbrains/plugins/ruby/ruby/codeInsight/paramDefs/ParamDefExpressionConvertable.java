/*
 * Contract for objects convertible to a matcher ParamDefExpression; ParamDef wraps itself as a
 * leaf.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefExpression;

public interface ParamDefExpressionConvertable {
  @NotNull
  public ParamDefExpression toExpr();
}
