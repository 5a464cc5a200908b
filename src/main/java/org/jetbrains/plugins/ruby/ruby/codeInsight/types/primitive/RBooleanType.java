/*
 * Types the literals true and false as the core classes TrueClass and FalseClass and keeps which
 * value it stands for. Each factory call builds a new instance, so callers compare instances with
 * equals, which also checks the stored value.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The type of true (TrueClass) or of false (FalseClass).
 */
public class RBooleanType extends RPrimitiveType {
  private final boolean myValue;

  private RBooleanType(@NotNull Project project, boolean value) {
    super(project, value ? "TrueClass" : "FalseClass");
    myValue = value;
  }

  @NotNull
  public static RBooleanType getTrueType(@NotNull Project project) {
    return new RBooleanType(project, true);
  }

  @NotNull
  public static RBooleanType getFalseType(@NotNull Project project) {
    return new RBooleanType(project, false);
  }

  public boolean getValue() {
    return myValue;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && ((RBooleanType)o).myValue == myValue;
  }

  @Override
  public int hashCode() {
    // Mixes in the value so that the true and false types hash apart.
    return 31 * super.hashCode() + (myValue ? 1 : 0);
  }
}
