/*
 * Expression node type, outside the RReference hierarchy, that holds a single constant;
 * getConstant may return null, so callers must check it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.references;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * ::identifier
 */
public interface RTopConstReference extends RExpression, RubySuppressionHolder {
  @Nullable RConstant getConstant();
}
