/*
 * Computes a value from the call-argument context on demand; it may be null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ParamDependency<T> {
  @Nullable
  T getValue(RubyCallArgumentContext context);
}
