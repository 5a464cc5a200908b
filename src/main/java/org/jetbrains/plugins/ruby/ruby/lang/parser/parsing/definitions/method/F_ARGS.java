/*
 * Parses the formal parameter list of a method definition, and lends its per-item logic to block
 * parameter lists. parse runs an ArglistParsingMethod once per comma-separated item through
 * ListParsingUtil. Each call branches on the leading token: block, keyword-rest, forwarding, rest,
 * destructuring, or plain, optional and named parameters. Boolean flags on the instance remember
 * which kinds have already appeared, so items out of order are still parsed but flagged.
 * ParsingMethodWithErrors wraps every item in a marker that becomes an error node carrying the
 * first message raised for that item, or is dropped when there is none.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.definitions.method;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.ruby19.Ruby19TokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.ParsingMethod;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg.ARG;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.assignments.MLHS;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.basicTypes.VARIABLE;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ListParsingUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class F_ARGS implements RubyTokenTypes {

  @NotNull
  public static IElementType parse(RBuilder builder, boolean useRecover) {
    // A fresh anonymous instance per call matters because its "seen" flags persist across all
    // items of one list and must start false for each new list.
    ParsingMethod parsingMethod = new ArglistParsingMethod() {
      @Override
      protected IElementType parsePredefinedValue(@NotNull RBuilder builder) {
        return ARG.parse(builder);
      }
    };

    // The closing-paren token set is handed to the list parser only when useRecover is set;
    // otherwise no end token is given.
    int count = ListParsingUtil.parseCommaDelimitedExpressions(
      builder,
      parsingMethod,
      useRecover ? TokenBNF.tEND_PAREN : null,
      false
    );

    // No marker is completed here, only a type is reported; an empty list such as "def m()" yields
    // EMPTY_INPUT.
    return (count > 0 ? RubyElementTypes.LIST_OF_EXPRESSIONS : RubyElementTypes.EMPTY_INPUT);
  }

  /**
   * MLHS - АРГУМЕНТ для ДЕСТРУКТОРИЗАЦИЕЙ, если есть.
   */
  @Nullable
  public static IElementType parseArgumentDestruction(RBuilder builder) {
    // When MLHS does not produce an MLHS node the marker is dropped and null is returned, so the
    // caller falls back to parsing a plain variable.
    RMarker marker = builder.mark();
    builder.match(tLPAREN);

    final IElementType mlhsType = MLHS.parse(builder);

    if (RubyElementTypes.MLHS == mlhsType) {
      // Newlines are allowed before the closing parenthesis of the destructured group.
      builder.matchIgnoreEOL(tRPAREN);
      return marker.done(RubyElementTypes.ARGUMENT_DESTRUCTING);
    } else {
      marker.drop();
      return null;
    }
  }

  /**
   * The name after '&' is optional, so a bare "&" still completes a BLOCK_ARGUMENT node.
   */
  private static IElementType parseFBlockArg(RBuilder builder) {

    RMarker blockMarker = builder.mark();

    builder.match(tAMPER);

    if (builder.compare(TokenBNF.tF_NORMARGS)) {
      VARIABLE.parse(builder);
    }

    blockMarker.done(RubyElementTypes.BLOCK_ARGUMENT);

    return RubyElementTypes.BLOCK_ARGUMENT;

  }

  /**
   * As with the block argument, a bare "*" with no name still yields ARRAY_ARGUMENT.
   */
  public static IElementType parseRestArg(RBuilder builder) {
    RMarker starMarker = builder.mark();
    builder.match(tSTAR);

    if (builder.compare(TokenBNF.tF_NORMARGS)) {
      VARIABLE.parse(builder);
    }

    starMarker.done(RubyElementTypes.ARRAY_ARGUMENT);

    return RubyElementTypes.ARRAY_ARGUMENT;
  }

  public static IElementType parseRestNamedArg(@NotNull RBuilder builder) {
    RMarker starMarker = builder.mark();
    builder.match(Ruby19TokenTypes.tDOUBLE_STAR);
    if (builder.compare(TokenBNF.tF_NORMARGS)) {
      VARIABLE.parse(builder);
    }

    starMarker.done(RubyElementTypes.HASH_ARGUMENT);
    return RubyElementTypes.HASH_ARGUMENT;
  }

  /**
   * Consumes nothing and returns EMPTY_INPUT when the current token cannot start a parameter name.
   */
  @NotNull
  private static IElementType parseArgumentVariable(@NotNull RBuilder builder) {
    if (!builder.compare(TokenBNF.tF_NORMARGS)) {
      return RubyElementTypes.EMPTY_INPUT;
    }
    return VARIABLE.parse(builder);
  }

  public static abstract class ParsingMethodWithErrors implements ParsingMethod {
    private String myErrorMessage;

    @Override
    public final IElementType parse(RBuilder builder) {
      RMarker markerForError = builder.mark();
      // Reset per item so that a message from the previous item cannot mark this one.
      myErrorMessage = null;

      IElementType result = parseInner(builder);

      if (myErrorMessage != null) {
        markerForError.error(myErrorMessage);
      } else {
        markerForError.drop();
      }

      return result;
    }

    /**
     * The first message wins. For example, in "&b, *r" the item "*r" first gets the end-of-list
     * message, and any later rest-argument message for it is ignored.
     */
    protected void setErrorMessage(@NotNull String errorMessage) {
      if (myErrorMessage == null) {
        myErrorMessage = errorMessage;
      }
    }

    protected abstract IElementType parseInner(RBuilder builder);
  }

  public static abstract class ArglistParsingMethod extends ParsingMethodWithErrors {
    protected boolean assignmentSeen = false;
    protected boolean namedArgSeen = false;
    protected boolean blockArgSeen = false;
    protected boolean restArgsSeen = false;
    protected boolean restNamedArgsSeen = false;

    @Override
    @NotNull
    public final IElementType parseInner(RBuilder builder) {
      // Anything after a block argument is reported but still parsed, so the tree stays complete.
      if (blockArgSeen) {
        setErrorMessage(ErrorMsg.expected(RBundle.message("parsing.end.of.arg.list")));
      }
      if (builder.compare(tAMPER)) {
        blockArgSeen = true;
        return F_ARGS.parseFBlockArg(builder);
      }

      if (restNamedArgsSeen) {
        setErrorMessage(ErrorMsg.expected(RBundle.message("parsing.block.arg.or.end")));
      }
      if (builder.compare(Ruby19TokenTypes.tDOUBLE_STAR)) {
        restNamedArgsSeen = true;
        return F_ARGS.parseRestNamedArg(builder);
      }

      // "def m(...)" takes any arguments to forward (2.7): a rest argument without a name
      if (builder.compare(TokenBNF.tARGS_FORWARD) && !builder.getCurrentLanguageLevel().isLessThan(LanguageLevel.RUBY27)) {
        // The forwarding token becomes an ARRAY_ARGUMENT, but restArgsSeen is left unchanged.
        return builder.parseSingleToken(TokenBNF.tARGS_FORWARD, RubyElementTypes.ARRAY_ARGUMENT);
      }

      if (builder.compare(tSTAR)) {
        // "k:, *r" reports a rest argument after a named one; "*a, *b" reports the second rest
        // argument.
        if (namedArgSeen) {
          setErrorMessage(RBundle.message("parsing.error.rest.after.named"));
        } else if (restArgsSeen) {
          setErrorMessage(RBundle.message("parsing.error.rest.one"));
        }
        restArgsSeen = true;
        return F_ARGS.parseRestArg(builder);
      }

      if (builder.compare(tLPAREN)) {
        IElementType parsed = F_ARGS.parseArgumentDestruction(builder);
        if (parsed != null) {
          return parsed;
        }
      }

      // This marker spans the name plus any default value, so the completed node covers "b = 1" as
      // a whole.
      RMarker marker = builder.mark();
      IElementType result = F_ARGS.parseArgumentVariable(builder);

      // Nothing was consumed, so the marker is dropped and EMPTY_INPUT lets the list parser decide
      // what comes next.
      if (result == RubyElementTypes.EMPTY_INPUT) {
        marker.drop();
        return result;
      }

      if (builder.compareAndEat(tASSGN)) {
        if (namedArgSeen) {
          setErrorMessage(RBundle.message("parsing.error.predefined.after.named"));
        }
        IElementType value = parsePredefinedValue(builder);
        // "b =" with no value adds a builder error right at that position, separate from the
        // item's error marker.
        if (value == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }
        assignmentSeen = true;
        return marker.done(RubyElementTypes.PREDEFINED_ARGUMENT);
      }

      // The value's result is not checked, so a bare "k:" is accepted as a named argument.
      if (builder.compareAndEat(tCOLON)) {
        parsePredefinedValue(builder);
        namedArgSeen = true;
        return marker.done(RubyElementTypes.NAMED_ARGUMENT);
      }

      // A plain name after a named one expects ':'; in Ruby 1.8 mode a plain name after an
      // optional one expects '='.
      if (namedArgSeen) {
        builder.error(ErrorMsg.expected(tCOLON));
      } else if (assignmentSeen && builder.isRuby18enabled()) {
        builder.error(ErrorMsg.expected(tASSGN));
      }

      marker.done(RubyElementTypes.ARGUMENT);

      // Unlike the other branches, this returns the variable's own type rather than the ARGUMENT
      // node type.
      return result;
    }

    protected abstract IElementType parsePredefinedValue(@NotNull RBuilder builder);
  }
}
