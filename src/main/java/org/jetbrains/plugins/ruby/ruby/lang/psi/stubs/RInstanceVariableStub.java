package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public interface RInstanceVariableStub extends RVariableStub<RInstanceVariable> {
  /**
   * The type given to the variable by a YARD comment.
   */
  @NotNull
  SerializableType getYardType();
}
