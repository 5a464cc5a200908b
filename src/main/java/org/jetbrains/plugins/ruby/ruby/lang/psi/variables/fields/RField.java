package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import com.intellij.psi.PsiNameIdentifierOwner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RVariable;

/**
 * A field: an instance variable (@foo) or a class variable (@@foo).
 */
public interface RField extends RVariable, PsiNameIdentifierOwner {
  /**
   * Agrees with getPrefix: "@" gives INSTANCE_VARIABLE and "@@" gives CLASS_VARIABLE.
   */
  @NotNull
  FieldType getFieldType();

  /**
   * The class, module or file that holds the field.
   */
  @NotNull
  RFieldHolder getHolder();

  /**
   * The sigil of the field: "@" or "@@".
   */
  String getPrefix();
}
