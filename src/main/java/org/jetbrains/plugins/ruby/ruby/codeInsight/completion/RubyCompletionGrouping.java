/*
 * Priority numbers for Ruby completion groups, listed from the highest value down to the lowest.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

public enum RubyCompletionGrouping {
  LOCAL_OR_PARAMETER(120),
  EXCEPTION(110),
  PARAMDEF_VALUE(100),
  PARAMDEF_HASH_KEY(90),
  /**
   * GEM_REF and FILE_REF reuse PARAMDEF_VALUE's number, 100, so all three share one priority.
   */
  GEM_REF(PARAMDEF_VALUE.getValue()),
  FILE_REF(PARAMDEF_VALUE.getValue()),
  RAILS_DB_FIELD_OR_ASSOCIATION(70),
  CONSTS_IN_COLON_REF(58),
  MODULE_OR_CLASS_IN_COLON_REF(57),
  INSTANCE_FIELDS_BOLD(51),
  INSTANCE_FIELDS(50),
  RAILS_IMPORTANT_METHOD(45),
  BOLDED(40),
  CLASS_FIELDS_BOLD(31),
  CLASS_FIELDS(30),
  USEFUL_METHODS(20),
  GENERAL(0),
  MODULE_OR_CLASS_CHILDREN(-300),
  CONSTS(-340),
  MODULE_OR_CLASS(-350),
  /**
   * These are offsets from GENERAL (0); for example, RUBY_KEYWORDS is 0 - 1000 = -1000.
   */
  KERNEL_OR_OBJECT_CHILDREN(GENERAL.getValue() - 400),
  GLOBAL_VAR(GENERAL.getValue() - 600),
  RUBY_KEYWORDS(GENERAL.getValue() - 1000),
  PROJECT_SYMBOL_NAMES(GENERAL.getValue() - 1500),
  ALL_SYMBOL_NAMES(GENERAL.getValue() - 2000);

  private final int myValue;

  RubyCompletionGrouping(int groupNumber) {
    myValue = groupNumber;
  }

  public int getValue() {return myValue;}
}
