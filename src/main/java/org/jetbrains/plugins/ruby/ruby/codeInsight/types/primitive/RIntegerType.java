/*
 * Picks the core class for integer literals from the language level and passes it to the primitive
 * type base.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.primitive;

import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

/**
 * The type of an integer literal: Integer since Ruby 2.4, Fixnum before.
 */
public class RIntegerType extends RPrimitiveType {
  public RIntegerType(@NotNull Project project, @NotNull LanguageLevel languageLevel) {
    super(project, getClassName(languageLevel));
  }

  @NotNull
  public static String getClassName(@NotNull LanguageLevel languageLevel) {
    // Any level below RUBY24 gives Fixnum; RUBY24 and later give Integer.
    return languageLevel.isLessThan(LanguageLevel.RUBY24) ? "Fixnum" : "Integer";
  }
}
