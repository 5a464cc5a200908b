package org.jetbrains.plugins.ruby.ruby.lang.parser;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

public interface RubyCoreElementTypes {
  /*Dummy tokens for syntax highlighting of interpolated string with escapes*/
  final public RubyElementType SIMPLE_STRING = new RubyElementType("String for syntax highlighting", null);
  /**
   * Never built into the tree; only used to tag ranges for highlighting.
   */
  final public RubyElementType INTERPOLATED_STRING       = new RubyElementType("Interpolated string for syntax highlighting", null);
}
