/*
 * Parses one variable-like token into its node: super, pseudo-constants, instance,
 * numbered-parameter, global and class variables, identifiers and constants. An outer check
 * against the variable start set guards the chain of per-kind tests. A token outside that set, or
 * inside it but matching none of the kinds, gives EMPTY_INPUT and is not consumed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;

public class VARIABLE {
  @NotNull
  public static IElementType parse(RBuilder builder) {
    if (builder.compare(TokenBNF.tVARIABLES)) {
      // super is stored as a PSEUDO_CONSTANT node but reported as SUPER, so callers can tell it
      // apart from other pseudo-constants.
      if (builder.compare(RubyTokenTypes.kSUPER)) {
        builder.parseSingleToken(RubyTokenTypes.kSUPER, RubyElementTypes.PSEUDO_CONSTANT);
        return RubyElementTypes.SUPER;
      }
      if (builder.compare(TokenBNF.kPSEUDO_CONSTANTS)) {
        return builder.parseSingleToken(TokenBNF.kPSEUDO_CONSTANTS, RubyElementTypes.PSEUDO_CONSTANT);
      }
      if (builder.compare(RubyTokenTypes.tIVAR)) {
        return builder.parseSingleToken(RubyTokenTypes.tIVAR, RubyStubElementTypes.INSTANCE_VARIABLE);
      }
      if (builder.compare(RubyTokenTypes.tNUMPARAM)) {
        return builder.parseSingleToken(RubyTokenTypes.tNUMPARAM, RubyElementTypes.NUMBERED_PARAMETER);
      }
      // As with super, the returned type differs from the node built here: the node is GLOBAL,
      // while the result is GLOBAL_VARIABLE.
      if (builder.compare(RubyTokenTypes.tGVAR)) {
        builder.parseSingleToken(RubyTokenTypes.tGVAR, RubyStubElementTypes.GLOBAL);
        return RubyElementTypes.GLOBAL_VARIABLE;
      }
      if (builder.compare(RubyTokenTypes.tCVAR)) {
        return builder.parseSingleToken(RubyTokenTypes.tCVAR, RubyStubElementTypes.CLASS_VARIABLE);
      }
      if (builder.compare(RubyTokenTypes.tIDENTIFIER)) {
        return builder.parseSingleToken(RubyTokenTypes.tIDENTIFIER, RubyElementTypes.IDENTIFIER);
      }
      if (builder.compare(RubyTokenTypes.tCONSTANT)) {
        return builder.parseSingleToken(RubyTokenTypes.tCONSTANT, RubyStubElementTypes.CONSTANT);
      }
    }
    return RubyElementTypes.EMPTY_INPUT;
  }
}
