/*
 * Declares parser element types for Ruby 1.9 and later constructs. Each pairs a display name with
 * a constructor reference to the PSI class that the node factory uses. Later code creates an
 * element of the matching class from the AST node of each type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words.RDSymbolsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words.RSymbolsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RHashToArgumentsImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.RAssocKeyImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.RLambdaCallImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.basicTypes.stringLiterals.ROneCharacterStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.controlStructures.RBlockLocalVariablesImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.controlStructures.RLambdaImpl;

public interface Ruby19ElementTypes extends RubyElementTypes {

  /**
   * Shares its display name with the lexer token tONE_CHARACTER_STRING but is a separate object,
   * so identity checks still tell the composite node from the token.
   */
  IElementType ONE_CHARACTER_STRING = new RubyElementType("One character string", ROneCharacterStringImpl::new);
  IElementType LAMBDA = new RubyElementType("Lambda", RLambdaImpl::new);
  IElementType ASSOC_KEY = new RubyElementType("Assoc key", RAssocKeyImpl::new);
  IElementType BLOCK_LOCAL_VARIABLES = new RubyElementType("Block local variables", RBlockLocalVariablesImpl::new);
  IElementType LAMBDA_CALL = new RubyElementType("Lambda call", RLambdaCallImpl::new);
  /**
   * The two symbol-list types differ only in their PSI class: SYMBOLS builds RDSymbolsImpl and
   * NI_SYMBOLS builds RSymbolsImpl.
   */
  IElementType SYMBOLS = new RubyElementType("Double quoted like symbols", RDSymbolsImpl::new);
  IElementType NI_SYMBOLS = new RubyElementType("Single quoted like symbols", RSymbolsImpl::new);
  IElementType HASH_TO_ARGS = new RubyElementType("Hash to arguments", RHashToArgumentsImpl::new);

}
