package org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The type of a float literal.
 */
public class RFloatType extends RPrimitiveType {
  /**
   * The delegate is the project's Float class, looked up by name.
   */
  public RFloatType(@NotNull Project project) {
    super(project, "Float");
  }
}
