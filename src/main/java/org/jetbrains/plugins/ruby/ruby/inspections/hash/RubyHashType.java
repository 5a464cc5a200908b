package org.jetbrains.plugins.ruby.ruby.inspections.hash;

/**
 * Shape of a Hash[] argument list, deciding which check applies to it.
 */
public enum RubyHashType {
  ARRAY_TYPE,                 // hash likes to array
  ASSOC_TYPE,                 // hash likes to assoc
  LIST_TYPE,                  // hash likes to list of arguments
  BAD_SYNTAX_TYPE,            // hash likes to nothing :)
  ODD_NUMBER_OF_PARAMETERS_TYPE, // hash declaration with an odd number of elements (a key without value)
  /**
   * Needs neither a duplicate check nor a syntax warning.
   */
  NO_ACTION_TYPE;
}
