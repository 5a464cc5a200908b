/*
 * Base contract for reference nodes: each one is an expression and a possible call, can hold
 * suppressions, and may have a receiver and a value.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.references;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

public interface RReference extends RPossibleCall, RExpression, RubySuppressionHolder {
  @Nullable RPsiElement getReceiver();
  @Nullable RPsiElement getValue();
}
