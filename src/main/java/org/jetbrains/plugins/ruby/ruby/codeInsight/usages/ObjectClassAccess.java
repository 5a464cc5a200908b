package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

/**
 * The usage is the object of a class << object statement.
 */
public interface ObjectClassAccess extends Access {
  /**
   * The class << object statement whose object this usage is.
   */
  @NotNull
  RObjectClass getObjectClass();
}
