package org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.RDelegatedType;

/**
 * The type of a literal value: the instance type of its core class, found by name in the project.
 */
public abstract class RPrimitiveType extends RDelegatedType {
  @NotNull
  private final String myClassName;

  /**
   * The given class name is both looked up for the delegate and kept as the name; getName,
   * getPresentableName and toString never consult the delegate.
   */
  protected RPrimitiveType(@NotNull Project project, @NotNull String className) {
    super(RTypeFactory.createTypeByFQN(project, className));
    myClassName = className;
  }

  @Override
  public String getName() {
    return myClassName;
  }

  @Override
  public String getPresentableName() {
    return myClassName;
  }

  @Override
  public String toString() {
    return myClassName;
  }
}
