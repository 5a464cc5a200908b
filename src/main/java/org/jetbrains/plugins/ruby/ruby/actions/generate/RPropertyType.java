/*
 * Names the three kinds of Ruby attribute declaration, and toString gives the macro keyword used
 * to build the generated code.
 */
package org.jetbrains.plugins.ruby.ruby.actions.generate;

public enum RPropertyType {
  READER,
  WRITER,
  ACCESSOR;

  public String toString() {
    switch (this) {
      case READER:
        return "attr_reader";
      case WRITER:
        return "attr_writer";
      case ACCESSOR:
        return "attr_accessor";
      default:
        throw new IllegalArgumentException("toString is not defined for " + name());
    }
  }
}
