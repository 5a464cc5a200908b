/*
 * Type composed of two component types, each returned non-null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

import org.jetbrains.annotations.NotNull;

public interface RIntersectionType extends RType {
  @NotNull RType getType1();
  @NotNull RType getType2();
}
