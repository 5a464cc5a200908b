/*
 * PSI of an instance variable, backed by a stub that also keeps its YARD type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RInstanceVariableStub;

public interface RInstanceVariable extends RField, StubBasedPsiElement<RInstanceVariableStub> {
  /**
   * This default is the same for every instance variable, so implementations need not supply it;
   * RClassVariable has no such default.
   */
  @Override
  @NotNull
  default FieldType getFieldType() {
    return FieldType.INSTANCE_VARIABLE;
  }

  /**
   * The type that a YARD comment gives the variable.
   */
  @NotNull
  SerializableType getYardType();
}
