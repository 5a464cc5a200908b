/*
 * Gives type inference what a method's annotations say: parameter, block parameter and yield
 * types, and a return type that is never null. It also exposes the raw YARD data, the Sorbet
 * signature and a Rails deprecation flag.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.annotations;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;

/**
 * What annotations say about a method: YARD comments, a Sorbet signature and Rails deprecation.
 */
public interface MethodAnnotationData {
  @Nullable
  SerializableType getParameterType(@NotNull String parameterName);

  @Nullable
  SerializableType getBlockParameterType(@Nullable String parameterName);

  @NotNull
  List<SerializableType> getYieldParameterTypes();

  @Nullable
  SerializableType getYieldReturnType();

  @NotNull
  SerializableType getReturnType();

  @Nullable
  YARDMethodData getYARDMethodData();

  @Nullable
  RSignature getSorbetSignature();

  boolean getRailsDeprecationValue();
}
