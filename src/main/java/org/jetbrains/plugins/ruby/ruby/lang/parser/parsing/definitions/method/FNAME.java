/*
 * Parses a method name as one FNAME node when the current token is in the tFNAME set; otherwise it
 * returns EMPTY_INPUT and consumes nothing.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class FNAME implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder b) {
    if (!b.compare(BNF.tFNAME)) return RubyElementTypes.EMPTY_INPUT;
    return b.parseSingleToken(BNF.tFNAME, RubyElementTypes.FNAME);
  }
}
