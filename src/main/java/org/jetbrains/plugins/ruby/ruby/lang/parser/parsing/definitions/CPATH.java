/*
 * Parses a class or module path by parsing one primary expression and keeping it only if it has a
 * name-like result. A result is kept when it is a constant, identifier or colon reference, or when
 * the input started with the tCOLON3 scope token, whatever the result.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

class CPATH implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder b) {
    RMarker marker = b.mark();
    final boolean scope = b.compare(tCOLON3);

    final IElementType result = PRIMARY.parse(b);

    // If the result is rejected, the whole attempt is rolled back, so the caller gets EMPTY_INPUT
    // and no tokens are consumed. For example, a primary of any other type with no leading tCOLON3
    // is undone.
    if (result == RubyElementTypes.EMPTY_INPUT ||
        !(scope || result == RubyStubElementTypes.CONSTANT || result == RubyElementTypes.IDENTIFIER
          || result == RubyStubElementTypes.COLON_REFERENCE)) {
      marker.rollbackTo();
      return RubyElementTypes.EMPTY_INPUT;
    } else {
      // On success the marker is dropped, so no extra node wraps the primary's own node.
      marker.drop();
      return result;
    }
  }
}
