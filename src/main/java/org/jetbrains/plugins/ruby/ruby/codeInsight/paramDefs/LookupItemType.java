/*
 * Kinds of lookup item: a symbol, a string, or neither.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

public enum LookupItemType {
  Symbol,
  String,
  None
}
