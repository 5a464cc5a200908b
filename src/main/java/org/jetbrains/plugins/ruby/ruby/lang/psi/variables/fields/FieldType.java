package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

/**
 * The kind of a field.
 */
public enum FieldType {
  /**
   * INSTANCE_VARIABLE goes with the "@" prefix and CLASS_VARIABLE with "@@".
   */
  INSTANCE_VARIABLE,
  CLASS_VARIABLE
}
