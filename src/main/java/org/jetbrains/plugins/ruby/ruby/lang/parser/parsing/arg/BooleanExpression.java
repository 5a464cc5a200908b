/*
 * Parses the binary-operator part of an argument expression as a chain of Level objects, one per
 * precedence row. Each level holds its operators, the node type it builds and the next tighter
 * level that parses its operands. The static fields build the chain bottom-up, from POW to OR,
 * since each constructor takes the level declared above it; OR is the entry point. parse starts
 * from a fresh marker. parseWithLeadPRIMARY instead passes an already parsed primary down to
 * MathTerm and lets each level, on the way back up, wrap it with the operators that follow.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser.parsing.arg;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.LexicalBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.ErrorMsg;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RBuilder;
import org.jetbrains.plugins.ruby.ruby.lang.parser.parsingUtils.RMarker;

/**
 * The binary operators of ARG, from the loosest to the tightest:
 * <pre>
 * ||            BOOL_BINARY_EXPRESSION
 * &&            BOOL_BINARY_EXPRESSION
 * <=> == === != =~ !~   BOOL_MATCHING_EXPRESSION
 * < > <= >=     BOOL_MATCHING_EXPRESSION
 * | ^           BIT_EXPRESSION
 * &             BIT_EXPRESSION
 * << >>         SHIFT_EXPRESSION
 * + -           MATH_BINARY_EXPRESSION
 * * / %         MATH_BINARY_EXPRESSION
 * **            MATH_BINARY_EXPRESSION (right associative)
 * </pre>
 * The operands of the tightest level are MATH_TERMs. A line end may follow an operator.
 */
public class BooleanExpression implements RubyTokenTypes {

  private static final Level POW = new Level(TokenSet.create(tPOW), RubyElementTypes.MATH_BINARY_EXPRESSION, null, true);
  private static final Level MULT = new Level(TokenBNF.tMULT_OPS, RubyElementTypes.MATH_BINARY_EXPRESSION, POW, false);
  private static final Level ADD = new Level(TokenBNF.tADD_OPS, RubyElementTypes.MATH_BINARY_EXPRESSION, MULT, false);
  private static final Level SHIFT = new Level(TokenBNF.tSHIFT_OPS, RubyElementTypes.SHIFT_EXPRESSION, ADD, false);
  private static final Level BIT_AND = new Level(TokenSet.create(tBIT_AND), RubyElementTypes.BIT_EXPRESSION, SHIFT, false);
  /**
   * | and ^ form a level looser than &, so "a | b & c" groups as a | (b & c).
   */
  private static final Level BIT_OR = new Level(TokenSet.create(tBIT_OR, tXOR), RubyElementTypes.BIT_EXPRESSION, BIT_AND, false);
  private static final Level COMPARISON = new Level(TokenBNF.tCOMPARISON_OPS, RubyElementTypes.BOOL_MATCHING_EXPRESSION, BIT_OR, false);
  /**
   * Equality is looser than comparison, so "a == b < c" groups as a == (b < c).
   */
  private static final Level EQUALITY = new Level(TokenBNF.tEQUALITY_OPS, RubyElementTypes.BOOL_MATCHING_EXPRESSION, COMPARISON, false);
  private static final Level AND = new Level(TokenSet.create(tAND), RubyElementTypes.BOOL_BINARY_EXPRESSION, EQUALITY, false);
  private static final Level OR = new Level(TokenSet.create(tOR), RubyElementTypes.BOOL_BINARY_EXPRESSION, AND, false);

  @NotNull
  public static IElementType parse(final RBuilder builder) {
    return OR.parse(builder);
  }

  /**
   * Goes on from a PRIMARY already parsed after the given marker was set, with the operators that
   * follow it.
   */
  @NotNull
  public static IElementType parseWithLeadPRIMARY(final RBuilder builder, final RMarker primaryMarker, final IElementType primary) {
    return OR.parseWithLeadPRIMARY(builder, primaryMarker, primary);
  }

  private static final class Level {
    private final TokenSet myOperators;
    private final IElementType myType;
    @Nullable private final Level myOperands;
    private final boolean myRightAssociative;

    Level(TokenSet operators, IElementType type, @Nullable Level operands, boolean rightAssociative) {
      myOperators = operators;
      myType = type;
      myOperands = operands;
      myRightAssociative = rightAssociative;
    }

    @NotNull
    IElementType parse(final RBuilder builder) {
      final RMarker marker = builder.mark();
      return parseWithLead(builder, marker, parseOperand(builder));
    }

    @NotNull
    private IElementType parseOperand(final RBuilder builder) {
      return myOperands != null ? myOperands.parse(builder) : MathTerm.parse(builder);
    }

    @NotNull
    IElementType parseWithLeadPRIMARY(final RBuilder builder, final RMarker primaryMarker, final IElementType primary) {
      // The marker for this level's nodes is placed before the primary before the tighter levels
      // run, so an operator node built here starts at the primary's first token.
      final RMarker marker = primaryMarker.precede();
      final IElementType lead = myOperands != null
                                ? myOperands.parseWithLeadPRIMARY(builder, primaryMarker, primary)
                                : MathTerm.parseWithLeadPRIMARY(builder, primaryMarker, primary);
      return parseWithLead(builder, marker, lead);
    }

    @NotNull
    private IElementType parseWithLead(final RBuilder builder, RMarker marker, IElementType lead) {
      // An empty lead means nothing was consumed; the marker is dropped and the caller decides
      // what to report.
      if (lead == RubyElementTypes.EMPTY_INPUT) {
        marker.drop();
        return lead;
      }
      while (builder.compare(myOperators)) {
        builder.advanceLexer();
        builder.passEOLs();
        final RMarker rightMarker = builder.mark();
        // A left-associative level takes its right operand from the tighter level. POW parses its
        // right side with the whole POW level and then leaves the loop, so "2 ** 3 ** 2" groups as
        // 2 ** (3 ** 2).
        final IElementType right = myRightAssociative ? parse(builder) : parseOperand(builder);
        // The error is reported, but the node below is still built around the operator.
        if (right == RubyElementTypes.EMPTY_INPUT) {
          builder.error(ErrorMsg.EXPRESSION_EXPECTED_MESSAGE);
        }
        // an assignment may be the right operand: "list << x = y"
        if (LexicalBNF.LHS.contains(right) && builder.compare(TokenBNF.tASSGNS)) {
          // rightMarker starts at the right operand, so Assignment can wrap that operand as the
          // target of the assignment.
          Assignment.parseWithLeadRANGE(builder, rightMarker, right);
        }
        else {
          rightMarker.drop();
        }
        // For "a - b - c", the first round closes (a - b), and precede opens a marker before it
        // for ((a - b) - c).
        lead = marker.done(myType);
        marker = marker.precede();
        if (myRightAssociative) break;
      }
      // The marker opened by the last precede wraps nothing and is dropped.
      marker.drop();
      return lead;
    }
  }
}
