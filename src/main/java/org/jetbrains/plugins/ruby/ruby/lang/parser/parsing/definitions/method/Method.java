/*
 * Parses a "def" definition into METHOD, or into SINGLETON_METHOD when a receiver and "." or "::"
 * come before the name. isSingleton peeks ahead without consuming anything. parse then wraps the
 * receiver in CLASS_OBJECT and the name in NAME, and goes on to the argument list, the body and
 * "end". All of this happens inside a scope that finishScope closes before the node is done.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.VARIABLE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.primary.PRIMARY;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.templates.TemplateIntegrationUtils;

/**
 * def : <<<kDEF fname f_arglist bodystmt kEND>>>                              METHOD
 *     | <<<kDEF singleton ('.' | '::') fname f_arglist bodystmt kEND>>>       SINGLETON_METHOD
 * <p/>
 * The name is a NAME around an FNAME, with the "=" of a setter.
 */
public class Method implements RubyTokenTypes {
  @NotNull
  public static IElementType parse(RBuilder b) {
    final RMarker m = b.mark();
    b.match(kDEF);
    b.startScope(TemplateIntegrationUtils.getInstance().getEndTokens());

    final IElementType type;
    // For "def obj.x", a variable token followed by a call token makes a singleton. For "def x",
    // the token after the name is not a call token, so the result is METHOD.
    if (isSingleton(b)) {
      final RMarker objectMarker = b.mark();
      // A parenthesized receiver, as in "def (expr).name", is parsed as a grouped expression. That
      // parser consumes the opening paren without checking it, so this compare must come first.
      if (b.compare(TokenBNF.tLPARENS)) {
        PRIMARY.parseGroupedExpression(b);
      }
      else {
        VARIABLE.parse(b);
      }
      objectMarker.done(RubyElementTypes.CLASS_OBJECT);
      // A missing "." or "::" is reported, and parsing goes on with the name.
      b.match(TokenBNF.tCALL);
      type = RubyStubElementTypes.SINGLETON_METHOD;
    }
    else {
      type = RubyStubElementTypes.METHOD;
    }

    final RMarker nameMarker = b.mark();
    if (FNAME.parse(b) == RubyElementTypes.EMPTY_INPUT) {
      b.error(ErrorMsg.expected(RubyElementTypes.FNAME));
    }
    else if (b.compare(tASSGN) && b.getLastWhitespaceEnd() != b.getTokenStart()) {
      b.advanceLexer(); // setter name, as in "def value=(v)"
    }
    nameMarker.done(RubyElementTypes.NAME);

    // The argument list and then the body take the tokens after the NAME node, such as "(v)" in
    // "def value=(v)".
    F_ARGLIST.parse(b);
    BODYSTMT.parse(b);
    b.matchIgnoreEOL(kEND);
    b.finishScope();
    return m.done(type);
  }

  /**
   * "def self.name", "def obj.name", "def Const::name", "def (expr).name"
   */
  private static boolean isSingleton(RBuilder b) {
    // A left paren right after "def" is always taken as a receiver.
    if (b.compare(TokenBNF.tLPARENS)) return true;
    if (!b.compare(TokenBNF.tVARIABLES)) return false;
    final RMarker marker = b.mark();
    b.advanceLexer();
    final boolean result = b.compare(TokenBNF.tCALL);
    // Rolling back restores the lexer position whatever the peek found.
    marker.rollbackTo();
    return result;
  }
}
