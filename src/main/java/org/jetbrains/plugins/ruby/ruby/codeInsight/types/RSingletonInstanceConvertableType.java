/*
 * Type convertible between singleton and non-singleton forms; the singleton conversion may yield
 * null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RSingletonInstanceConvertableType extends RType {
  @NotNull
  RType convertToNotSingletonType();
  @Nullable
  RType convertToSingletonTypeIfPossible();
}
