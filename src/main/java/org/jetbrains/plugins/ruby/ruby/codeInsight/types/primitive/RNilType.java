/*
 * Types the nil literal as an instance of the core class NilClass in the given project.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * The type of nil (NilClass).
 */
public class RNilType extends RPrimitiveType {
  public RNilType(@NotNull Project project) {
    super(project, "NilClass");
  }
}
