/*
 * Callable type: optional bound self type, parameter types in order, and return type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ProcType<T> {
  @Nullable
  T getSelfBindType();

  @NotNull
  List<T> getParameterTypes();

  @NotNull
  T getReturnType();
}
