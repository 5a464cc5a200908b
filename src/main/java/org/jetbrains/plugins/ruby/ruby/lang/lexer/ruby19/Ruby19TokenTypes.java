/*
 * Declares lexer token types for Ruby 1.9 and later syntax as shared constants on top of the base
 * Ruby token set. Each is a RubyElementType with a display name and a null second argument, unlike
 * the parser element types, which pass a PSI constructor. Symbol lists get separate opener,
 * content and end tokens.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

public interface Ruby19TokenTypes extends RubyTokenTypes {

  // Ruby 1.9 tokens
  final public IElementType tONE_CHARACTER_STRING = new RubyElementType("One character string", null);
  final public IElementType tARROW = new RubyElementType("Arrow", null);
  // symbols example [:foo, :bar]
  final public IElementType tSYMBOLS_BEG = new RubyElementType("%i", null);
  final public IElementType tQSYMBOLS_BEG = new RubyElementType("%I", null);
  final public IElementType tSYMBOLS_CONTENT    = new RubyElementType("symbols content", null);
  final public IElementType tSYMBOLS_END = new RubyElementType("symbols end", null);

  final public IElementType tDOUBLE_STAR = new RubyElementType("s**", null);
  final public IElementType tDOTQ = new RubyElementType("&.", null);
}
