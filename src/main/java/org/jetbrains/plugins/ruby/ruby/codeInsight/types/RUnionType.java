/*
 * Composite type that exposes its two component types through separate getters.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

public interface RUnionType extends RType {
  RType getType1();

  RType getType2();
}
