/*
 * Declares a Ruby literal made of a non-null list of string literals that is also a
 * RubySuppressionHolder.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RLiteral;

public interface RStrings extends RLiteral, RubySuppressionHolder {
  @NotNull
  List<RStringLiteral> getElements();
}
