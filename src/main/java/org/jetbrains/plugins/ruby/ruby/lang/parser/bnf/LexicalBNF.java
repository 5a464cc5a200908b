package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;

/**
 * Sets of the element types that the parsing methods return, by what may follow them.
 */
public interface LexicalBNF {
  /**
   * What may stand on the left of an assignment.
   */
  TokenSet LHS = TokenSet.create(RubyElementTypes.IDENTIFIER, RubyStubElementTypes.CONSTANT,
                                 RubyStubElementTypes.INSTANCE_VARIABLE, RubyStubElementTypes.CLASS_VARIABLE,
                                 RubyElementTypes.GLOBAL_VARIABLE, RubyStubElementTypes.DOT_REFERENCE,
                                 RubyStubElementTypes.COLON_REFERENCE, RubyStubElementTypes.ARRAY_REFERENCE,
                                 RubyElementTypes.TOP_CONST_REF);

  /**
   * What may be called with command arguments, as in "puts x" or "a.b c".
   */
  TokenSet COMMAND_OBJECTS = TokenSet.create(RubyElementTypes.IDENTIFIER, RubyElementTypes.FID,
                                             RubyStubElementTypes.CONSTANT, RubyStubElementTypes.DOT_REFERENCE,
                                             RubyStubElementTypes.COLON_REFERENCE);

  /**
   * Calls with command arguments and the jumps that take them.
   */
  TokenSet COMMANDS = TokenSet.create(RubyElementTypes.COMMAND_CALL, RubyElementTypes.RETURN_STATEMENT,
                                      RubyElementTypes.BREAK_STATEMENT, RubyElementTypes.NEXT_STATEMENT);

  /**
   * What a do block may be attached to.
   */
  TokenSet ITERATOR_OBJECTS = TokenSet.orSet(COMMAND_OBJECTS, TokenSet.create(
    RubyElementTypes.COMMAND_CALL, RubyElementTypes.FUNCTION_CALL, RubyStubElementTypes.CALL, RubyElementTypes.SUPER));

  /**
   * Statements that the modifier keywords build.
   */
  TokenSet MOD_STATEMENTS = TokenSet.create(RubyElementTypes.IF_MOD_STATEMENT, RubyElementTypes.UNLESS_MOD_STATEMENT,
                                            RubyElementTypes.WHILE_MOD_STATEMENT, RubyElementTypes.UNTIL_MOD_STATEMENT,
                                            RubyElementTypes.RESCUE_MOD_STATEMENT);
}
